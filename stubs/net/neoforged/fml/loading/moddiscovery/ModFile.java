// Stand-in for NeoForge's mod file, as the host declares one.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;

import net.neoforged.neoforgespi.language.ModFileScanData;
import net.neoforged.neoforgespi.locating.IModFile;

public record ModFile(Path getFilePath, ModFileScanData getScanResult) implements IModFile {}
