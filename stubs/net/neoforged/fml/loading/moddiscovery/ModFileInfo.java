// Stand-in for NeoForge's mod file info, as the host declares a mod file.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public record ModFileInfo(IModFile getFile, List<IModInfo> getMods) implements IModFileInfo {}
