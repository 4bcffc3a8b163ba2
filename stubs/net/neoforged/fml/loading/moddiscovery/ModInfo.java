// Stand-in for NeoForge's mod info, as the host declares a mod.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModInfo;

public record ModInfo(String getModId, String getDisplayName) implements IModInfo {}
