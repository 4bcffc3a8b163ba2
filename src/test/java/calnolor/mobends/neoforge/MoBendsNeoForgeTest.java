/*
 * Starts the mod through MoBendsNeoForge the way NeoForge would, first on a dedicated server bus
 * and then on a client bus, both inside start. It then checks what each side registers and what
 * the client does across frames. All tests share static state: the two mod buses, the mod
 * container, the client's payload registration, the packets sent to the player who joined while
 * only the server was up, and a frame clock that frame advances. Game events are posted to
 * NeoForge.EVENT_BUS, while registration events are posted to a side's own bus, and the test reads
 * back what the handlers collected.
 */
package calnolor.mobends.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.addon.MoBendsAddon;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.gui.GuiBendsMenu;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.core.data.LivingEntityData;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.core.util.Ids;
import calnolor.mobends.example.HostExample.CountingConsumer;
import calnolor.mobends.example.HostExample.MixedHumanoidModel;
import calnolor.mobends.standard.animation.bit.biped.SpearReleaseAnimationBit;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsSpectralArrow;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsTippedArrow;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsTrident;
import calnolor.mobends.standard.client.renderer.entity.ShockwaveManager;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.main.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started as NeoForge starts it: first on a dedicated server, then on a client. */
class MoBendsNeoForgeTest
{
	/**
	 * Keeps the registry it is handed, so the client test can check that it is
	 * AddonAnimationRegistry.instance.
	 */
	@MoBendsAddon
	public static class RecordingAddon implements IAddon
	{
		static AddonAnimationRegistry handed;

		@Override
		public void register(AddonAnimationRegistry registry)
		{
			handed = registry;
		}
	}

	@TempDir
	static Path gameDir;
	static final Minecraft mc = Minecraft.getInstance();
	static IEventBus serverBus, clientBus;
	static ModContainer container;
	static PayloadRegistrar.Registration<?> channel;
	static List<?> sentByTheServer;
	/**
	 * The frame clock, in ticks, summed over every frame of every test. Its whole part becomes the
	 * level's game time and its fraction the partial tick. For example, from 0.5, frame(0.5F)
	 * gives 1.0, so game time 1 and partial tick 0.
	 */
	static float time;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void start() throws Exception
	{
		FMLPaths.loadAbsolutePaths(gameDir);
		Files.createDirectories(gameDir.resolve("config"));
		// The file turns mobsCanSpin off, while memory is set to true before the server starts. So
		// both the rules the server sends and the client's value can come only from the file.
		Files.writeString(gameDir.resolve("config/mobends-client.json"), "{\"options\": {\"mobsCanSpin\": false}}");
		ModFileScanData scan = new ModFileScanData();
		ModFileInfo file = new ModFileInfo(new ModFile(gameDir.resolve("mobends.jar"), scan), List.of(new ModInfo("mobends", "mobends")));
		scan.addModFileInfo(file);
		// The scan lists RecordingAddon as an addon of this mod file.
		scan.addAnnotatedClass(MoBendsAddon.class, RecordingAddon.class.getName());
		ModList.get().add(file);
		container = ModList.get().getModContainerById("mobends").orElseThrow();

		FMLEnvironment.dist = Dist.DEDICATED_SERVER;
		ModConfig.mobsCanSpin = true;
		new MoBendsNeoForge(serverBus = BusBuilder.builder().build(), container);
		ServerPlayer joining = new ServerPlayer();
		// The joining player advertises the rules channel, so the server sends it a
		// ServerRulesPayload on login.
		joining.connection.channels.add(ServerRulesPayload.TYPE.id());
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joining));
		sentByTheServer = joining.connection.sent;
		// The server side must have left the game bus without client listeners.
		DataUpdateHandler.partialTicks = -1;
		NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(0.5F));
		assertEquals(-1, DataUpdateHandler.partialTicks);

		FMLEnvironment.dist = Dist.CLIENT;
		new MoBendsNeoForge(clientBus = BusBuilder.builder().build(), container);
		// The first registration on the client bus is the rules channel, and the tests use its
		// handler.
		channel = clientBus.post(new RegisterPayloadHandlersEvent()).registrations.get(0);
		mc.level = new ClientLevel();
		mc.gameRenderer = new GameRenderer();
		// Places the camera for the client renders and the world-stage events.
		mc.gameRenderer.getMainCamera().position = new Vec3(0, 2, 6);
	}

	/**
	 * Puts the shared state back, including mobsCanSpin, which the client init set to false from
	 * the config file.
	 */
	@AfterAll
	static void stop()
	{
		ModList.get().clear();
		EntityDatabase.instance.clear();
		ModConfig.mobsCanSpin = true;
	}

	private static <E extends Entity> E spawn(E entity)
	{
		// Places the entity in the client level that every test and frame use.
		entity.level = mc.level;
		return entity;
	}

	private static void frame(float ticks, Runnable renders)
	{
		time += ticks;
		mc.level.gameTime = (long) time;
		// Posts one frame in game order: the frame-start event with the clock's fraction as
		// partial tick, the after-sky stage, the given renders, then the after-particles stage.
		NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(time - (long) time));
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, mc.gameRenderer.getMainCamera()));
		renders.run();
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, mc.gameRenderer.getMainCamera()));
	}

	private static <T extends Zombie> void render(T entity, LivingEntityRenderer<T, MixedHumanoidModel<T>> renderer)
	{
		PoseStack poseStack = new PoseStack();
		var buffers = mc.renderBuffers().bufferSource();
		// Wraps the render in the Pre and Post living-render events, as the game wraps it.
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, renderer));
		renderer.render(entity, 0, 0, poseStack, buffers, 0);
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, renderer));
	}

	@Test
	void startRegistersTheChannelInitAndOnTheClientAloneTheClientParts()
	{
		// Dedicated server: the channel, and no client part.
		assertEquals(1, serverBus.post(new RegisterPayloadHandlersEvent()).registrations.size());
		assertTrue(serverBus.post(new AddClientReloadListenersEvent()).listeners.isEmpty());
		assertTrue(serverBus.post(new EntityRenderersEvent.RegisterRenderers()).renderers.isEmpty());

		// Client: init ran (config loaded, players and zombies registered, the addon handed the registry).
		assertEquals(ServerRulesPayload.TYPE, channel.type());
		assertFalse(ModConfig.mobsCanSpin);
		assertSame(AddonAnimationRegistry.instance, RecordingAddon.handed);
		assertNotNull(EntityDatabase.instance.get(spawn(new Zombie())));
		assertNotNull(EntityDatabase.instance.get(spawn(new LocalPlayer())));
		Screen mods = new Screen(Component.literal("Mods")) {};
		// The mod's config screen factory builds a GuiBendsMenu over the given parent.
		assertInstanceOf(GuiBendsMenu.class, container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, mods));
		var renderers = clientBus.post(new EntityRenderersEvent.RegisterRenderers()).renderers;
		EntityRendererProvider.Context context = new EntityRendererProvider.Context();
		// Arrows, spectral arrows and tridents get the mod's renderers.
		assertInstanceOf(RenderBendsTippedArrow.class, renderers.get(EntityType.ARROW).create(context));
		assertInstanceOf(RenderBendsSpectralArrow.class, renderers.get(EntityType.SPECTRAL_ARROW).create(context));
		assertInstanceOf(RenderBendsTrident.class, renderers.get(EntityType.TRIDENT).create(context));
	}

	@Test
	void aDedicatedServerSendsTheRulesOfItsOwnConfigFile()
	{
		// The server read mobsCanSpin as false from its own file, although memory held true when
		// it started.
		assertEquals(false, ((ServerRulesPayload) sentByTheServer.get(0)).rules().get("mobsCanSpin"));
	}

	@Test
	void reloadDropsTheDataAndTheNextRenderBuildsItAgain()
	{
		Zombie zombie = spawn(new Zombie());
		LivingEntityRenderer<Zombie, MixedHumanoidModel<Zombie>> renderer = new LivingEntityRenderer<>(null, new MixedHumanoidModel<>(), null);
		// Every render type draws into a fresh counting consumer.
		mc.renderBuffers().bufferSource = type -> new CountingConsumer();
		frame(1, () -> render(zombie, renderer));
		LivingEntityData<Zombie> before = EntityDatabase.instance.get(zombie);

		var listeners = clientBus.post(new AddClientReloadListenersEvent()).listeners;
		// The reload listener registered as mobends:animation empties the database. The next
		// render builds new data for the zombie, which is then the only entry.
		listeners.get(Ids.of("mobends", "animation")).reload(mc.getResourceManager());
		assertTrue(EntityDatabase.instance.values().isEmpty());
		frame(1, () -> render(zombie, renderer));
		assertNotSame(before, EntityDatabase.instance.get(zombie));
		assertEquals(List.of(EntityDatabase.instance.get(zombie)), List.copyOf(EntityDatabase.instance.values()));
	}

	@Test
	void aTridentJoiningNearItsOwnersEyesPlaysTheReleaseWithTheThrowingArm()
	{
		LocalPlayer owner = spawn(new LocalPlayer());
		owner.offhandItem = new ItemStack(new TridentItem());
		BipedEntityData<?> data = (BipedEntityData<?>) EntityDatabase.instance.get(owner);
		// The trident sits at the owner's eye height, at z 10 and then 1, and the release is
		// expected only at 1, below 3. A second trident with no owner joins each time and must
		// start nothing.
		for (double distance : new double[] {10, 1})
		{
			ThrownTrident trident = spawn(new ThrownTrident());
			trident.owner = owner;
			trident.y = owner.getEyeY();
			trident.z = distance;
			NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(trident));
			NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(spawn(new ThrownTrident())));
			frame(1, () -> {});
			assertEquals(distance < 3, SpearReleaseAnimationBit.isReleasing(data));
		}
		// With the trident held only in the off hand, the throwing arm is expected to be the left
		// one.
		assertEquals(HumanoidArm.LEFT, data.getSpearThrowArm());
	}

	@Test
	void aClientWithTheChannelGetsTheServersRulesAndDropsThemOnLeaving()
	{
		ServerPlayer without = new ServerPlayer(), with = new ServerPlayer();
		with.connection.channels.add(ServerRulesPayload.TYPE.id());
		ModConfig.zombieFistAttacks = false;
		// Only the player that advertises the channel is sent the rules, and they carry the
		// server's zombieFistAttacks value.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(without));
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(with));
		assertTrue(without.connection.sent.isEmpty());
		ServerRulesPayload rules = (ServerRulesPayload) with.connection.sent.get(0);
		assertEquals(false, rules.rules().get("zombieFistAttacks"));

		ModConfig.zombieFistAttacks = true;
		@SuppressWarnings("unchecked")
		var handler = ((PayloadRegistrar.Registration<ServerRulesPayload>) channel).handler();
		// The client applies the server's false over its own true, and logging out restores its
		// own value. mobsCanSpin stays at the false loaded from the file.
		handler.handle(rules, null);
		assertFalse(ModConfig.zombieFistAttacks);
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
		assertTrue(ModConfig.zombieFistAttacks);
		assertFalse(ModConfig.mobsCanSpin);
	}

	@Test
	void framesAnimateAndDrawBentZombiesWithTheirTrailsArrowTrailsAndShockwaves()
	{
		Zombie zombie = spawn(new Zombie());
		zombie.mainHandItem = new ItemStack(new AxeItem());
		LivingEntityRenderer<Zombie, MixedHumanoidModel<Zombie>> renderer = new LivingEntityRenderer<>(null, new MixedHumanoidModel<>(), null);
		Arrow arrow = spawn(new Arrow());
		var arrowRenderer = clientBus.post(new EntityRenderersEvent.RegisterRenderers()).renderers.get(EntityType.ARROW).create(null);
		CountingConsumer model = new CountingConsumer(), trails = new CountingConsumer();
		// Draws with the lightning render type go to trails, and every other draw goes to model.
		mc.renderBuffers().bufferSource = type -> type.name().equals("lightning") ? trails : model;

		// The zombie swings its axe while eight half-tick frames draw it, along with an arrow that
		// moves one unit of x per frame.
		zombie.swing(InteractionHand.MAIN_HAND);
		for (int i = 0; i < 8; i++)
		{
			arrow.xo = arrow.x;
			arrow.x += 1;
			frame(0.5F, () -> {
				render(zombie, renderer);
				((EntityRenderer<Arrow>) arrowRenderer).render(arrow, 0, 0, new PoseStack(), mc.renderBuffers().bufferSource(), 0);
			});
		}
		// The limbs are drawn in two halves each: more faces than the vanilla draw, outside the render events.
		int bent = model.vertices / 8;
		// bent is the average per frame over the eight hooked frames, and a plain render outside
		// the events is expected to draw fewer vertices.
		model.vertices = 0;
		renderer.render(zombie, 0, 0, new PoseStack(), mc.renderBuffers().bufferSource(), 0);
		assertTrue(bent > model.vertices, bent + " bent vs " + model.vertices);
		BipedEntityData<?> data = (BipedEntityData<?>) EntityDatabase.instance.get(zombie);
		// The swing leaves the right forearm rotated.
		assertNotEquals(0F, data.rightForeArm.rotation.getSmooth().x);
		assertTrue(trails.vertices > 0);

		trails.vertices = 0;
		// Once the arrow is in the ground, its trail draws nothing ten ticks later, while a new
		// shockwave draws through the same lightning consumer.
		arrow.inGround = true;
		frame(10, () -> {});
		assertEquals(0, trails.vertices);
		ShockwaveManager.spawn(mc.level, 0, 0, 0, 1);
		frame(0.5F, () -> {});
		assertTrue(trails.vertices > 0);
	}
}
