package calnolor.mobends.neoforge;

import calnolor.mobends.MoBends;
import calnolor.mobends.core.CoreClient;
import calnolor.mobends.core.client.MoBendsRenderContext;
import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.event.SpearThrowEvents;
import calnolor.mobends.core.client.gui.GuiBendsMenu;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.core.data.LivingEntityData;
import calnolor.mobends.core.util.Ids;
import calnolor.mobends.forge.client.event.EntityRendererRegistrar;
import calnolor.mobends.standard.client.renderer.entity.ShockwaveManager;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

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

	/**
	 * Joins the projectile renderers, and the animation to the game's frames, entity renders and
	 * level render; drops the server's rules when the client leaves.
	 */
	static void registerGameEvents(IEventBus modEventBus)
	{
		modEventBus.addListener(EntityRendererRegistrar::registerRenderers);
		NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> SpearThrowEvents.onEntityJoin(event.getEntity()));
		NeoForge.EVENT_BUS.addListener((RenderFrameEvent.Pre event) -> DataUpdateHandler.onRenderFrame(event.getPartialTick()));
		NeoForge.EVENT_BUS.addListener(RenderLivingEvent.Pre.class, event -> {
			// Brings the data up to this frame (once per frame) before the model is posed from it.
			LivingEntityData<?> data = EntityDatabase.instance.get(event.getEntity());
			if (data != null) data.update();
			MoBendsRenderContext.set(event.getEntity(), event.getRenderer().getModel());
		});
		NeoForge.EVENT_BUS.addListener(RenderLivingEvent.Post.class, event -> MoBendsRenderContext.clear());
		NeoForge.EVENT_BUS.addListener(NeoForgeClient::onRenderLevelStage);
		NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> MoBends.dropServerRules());
	}

	/**
	 * Opens the trail frame before the entities render, so that they can queue theirs, and draws the
	 * sword trails and shockwaves with it after the particles.
	 */
	private static void onRenderLevelStage(RenderLevelStageEvent event)
	{
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY)
		{
			TrailRenderQueue.begin(event.getCamera());
		}
		else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && TrailRenderQueue.hasFrame())
		{
			for (LivingEntityData<?> data : EntityDatabase.instance.values())
				if (data instanceof BipedEntityData<?> biped) biped.swordTrail.render(biped.getEntity());
			ShockwaveManager.render();
			TrailRenderQueue.end(Minecraft.getInstance().renderBuffers().bufferSource().getBuffer(RenderType.lightning()));
		}
	}
}
