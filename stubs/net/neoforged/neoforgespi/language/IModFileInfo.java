// Stand-in for NeoForge's mod file info: the file and the mods it holds.
package net.neoforged.neoforgespi.language;

import java.util.List;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo
{
	IModFile getFile();

	List<IModInfo> getMods();
}
