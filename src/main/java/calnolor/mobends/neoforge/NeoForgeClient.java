package calnolor.mobends.neoforge;

import calnolor.mobends.core.CoreClient;
import calnolor.mobends.core.client.gui.GuiBendsMenu;
import calnolor.mobends.core.util.Ids;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only setup.
 */
final class NeoForgeClient
{
	private NeoForgeClient() {}

	/**
	 * Reloads the animations whenever the client reloads its resources.
	 */
	static void registerReloadListener(IEventBus modEventBus)
	{
		// Each client resource reload rebuilds the animations under the id mobends:animation; the
		// resource manager passed in is not used.
		modEventBus.addListener((AddClientReloadListenersEvent event) -> event.addListener(Ids.of("mobends", "animation"),
			(ResourceManagerReloadListener) manager -> CoreClient.reloadAnimation()));
	}

	/**
	 * Opens the Mo' Bends menu from the mods list.
	 */
	static void registerConfigScreen(ModContainer modContainer)
	{
		// The container argument is ignored; the menu is built on top of the mods list screen it
		// was opened from.
		modContainer.registerExtensionPoint(IConfigScreenFactory.class,
			(IConfigScreenFactory) (container, parent) -> GuiBendsMenu.fromModList(parent));
	}
}
