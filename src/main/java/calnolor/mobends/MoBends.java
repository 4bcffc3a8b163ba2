package calnolor.mobends;

import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.configuration.CoreClientConfig;
import calnolor.mobends.platform.Platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loader-independent entry point of the mod.
 */
public final class MoBends
{
	public static final Logger LOGGER = LoggerFactory.getLogger("mobends");

	/**
	 * The addons found at start, by the id of the mod that brings them.
	 */
	public static final Map<String, List<IAddon>> ADDONS = new LinkedHashMap<>();

	private MoBends() {}

	public static void init()
	{
		if (Platform.INSTANCE.isClient()) CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
		ADDONS.clear();
		Platform.INSTANCE.findAddons((modId, addon) -> ADDONS.computeIfAbsent(modId, id -> new ArrayList<>()).add(addon));
	}
}
