// Stand-in for NeoForge's mod container: its mod info and the extension points registered on it.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer
{
	private final IModInfo modInfo;
	private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

	public ModContainer(IModInfo modInfo)
	{
		this.modInfo = modInfo;
	}

	public IModInfo getModInfo()
	{
		return modInfo;
	}

	public String getModId()
	{
		return modInfo.getModId();
	}

	public <T> void registerExtensionPoint(Class<T> point, T extension)
	{
		extensionPoints.put(point, extension);
	}

	public <T> Optional<T> getCustomExtension(Class<T> point)
	{
		return Optional.ofNullable(point.cast(extensionPoints.get(point)));
	}
}
