/*
 * Entry point the loader builds: it registers the payload channel, runs the shared setup, sends
 * each player the rules as they log in, and adds the client-only hooks only on a client.
 */
package calnolor.mobends.neoforge;

import calnolor.mobends.MoBends;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod("mobends")
public class MoBendsNeoForge
{

	public MoBendsNeoForge(IEventBus modEventBus, ModContainer modContainer)
	{
		modEventBus.addListener(NeoForgePlatform::registerPayloads);
		MoBends.init();
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
			// The pattern match both narrows the type and skips any player that is not a
			// ServerPlayer.
			if (event.getEntity() instanceof ServerPlayer player) MoBends.sendServerRules(player);
		});

		if (FMLEnvironment.getDist().isClient())
		{
			NeoForgeClient.registerConfigScreen(modContainer);
			NeoForgeClient.registerReloadListener(modEventBus);
			NeoForgeClient.registerGameEvents(modEventBus);
		}
	}
}
