// Stand-in for NeoForge's mod list: lists the mod files that the host says are loaded.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

public class ModList
{
	private static final ModList INSTANCE = new ModList();
	private final List<IModFileInfo> files = new ArrayList<>();
	private final Map<String, ModContainer> containers = new LinkedHashMap<>();

	public static ModList get()
	{
		return INSTANCE;
	}

	/** Loads a mod file; the host calls this. */
	public void add(IModFileInfo file)
	{
		files.add(file);
		for (IModInfo mod : file.getMods()) containers.put(mod.getModId(), new ModContainer(mod));
	}

	/** Unloads every mod; the host calls this. */
	public void clear()
	{
		files.clear();
		containers.clear();
	}

	public Optional<? extends ModContainer> getModContainerById(String modId)
	{
		return Optional.ofNullable(containers.get(modId));
	}

	public IModFileInfo getModFileById(String modId)
	{
		for (IModFileInfo file : files)
			for (IModInfo mod : file.getMods())
				if (mod.getModId().equals(modId)) return file;
		return null;
	}

	public List<ModFileScanData> getAllScanData()
	{
		List<ModFileScanData> all = new ArrayList<>();
		for (IModFileInfo file : files) all.add(file.getFile().getScanResult());
		return all;
	}
}
