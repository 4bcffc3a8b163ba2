// Stand-in for NeoForge's list of the mod files being loaded.
package net.neoforged.fml.loading;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class LoadingModList
{
	public IModFileInfo getModFileById(String modId)
	{
		return ModList.get().getModFileById(modId);
	}
}
