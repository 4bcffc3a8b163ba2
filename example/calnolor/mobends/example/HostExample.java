/*
 * The host example: does NeoForge's and the game's part, and no more, around the mod. It sets up
 * the stand-in game, constructs the mod as NeoForge does, posts the mod-bus events, opens the
 * config screen from the mods list and saves it as a PNG, sends the server's rules to a joining
 * client, then runs frames of a level with a zombie holding an axe, a player who throws a trident
 * and an arrow, and prints the bent parts' rotations and where the zombie's axe is drawn against
 * the hand of its bent forearm. Where a hook is a mixin, the models below call what the mixin
 * calls, as the Mixin runtime would.
 */
package calnolor.mobends.example;

import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.neoforge.MoBendsNeoForge;
import calnolor.mobends.standard.animation.bit.biped.SpearReleaseAnimationBit;
import calnolor.mobends.standard.client.renderer.entity.SwordTrail;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.mutators.BipedMutator;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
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

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HostExample
{
	/** A humanoid model with what the mixins inject after its setupAnim, at its draw and at its hand. */
	public static class MixedHumanoidModel<T extends LivingEntity> extends HumanoidModel<T>
	{
		@Override
		public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
		{
			super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			BipedMutator.onSetupAnim(this, entity);
		}

		@Override
		public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color)
		{
			if (!BipedMutator.onRenderToBuffer(this, poseStack, buffer, packedLight, packedOverlay, color))
				super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
		}

		@Override
		public void translateToHand(HumanoidArm arm, PoseStack poseStack)
		{
			if (!BipedMutator.onTranslateToHand(this, arm, poseStack))
				super.translateToHand(arm, poseStack);
		}
	}

	/** The player model, likewise. */
	public static class MixedPlayerModel<T extends LivingEntity> extends PlayerModel<T>
	{
		@Override
		public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
		{
			super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			BipedMutator.onSetupAnim(this, entity);
		}

		@Override
		public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color)
		{
			if (!BipedMutator.onRenderToBuffer(this, poseStack, buffer, packedLight, packedOverlay, color))
				super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
		}

		@Override
		public void translateToHand(HumanoidArm arm, PoseStack poseStack)
		{
			if (!BipedMutator.onTranslateToHand(this, arm, poseStack))
				super.translateToHand(arm, poseStack);
		}
	}

	/** Counts what reaches the buffers, and adds up the positions: their mean is the centre of what was drawn. */
	public static final class CountingConsumer implements VertexConsumer
	{
		public int vertices;
		public final Vector3f sum = new Vector3f();

		@Override
		public VertexConsumer addVertex(float x, float y, float z)
		{
			vertices++;
			sum.add(x, y, z);
			return this;
		}

		@Override
		public VertexConsumer setColor(int argb)
		{
			return this;
		}
	}

	private HostExample() {}

	public static void main(String[] args) throws Exception
	{
		// The first argument, when given, picks the game directory; without one, a path relative
		// to the working directory is used, and it is created if absent.
		Path gameDir = Path.of(args.length > 0 ? args[0] : "target/example-run");
		Files.createDirectories(gameDir);
		Minecraft mc = Minecraft.getInstance();

		// The loader's part: the side, the game directory and the mod list, then the mod itself.
		FMLEnvironment.dist = Dist.CLIENT;
		// Runs before the mod is built, so paths the mod later asks the loader for, such as its
		// config directory, resolve under gameDir.
		FMLPaths.loadAbsolutePaths(gameDir);
		ModFileScanData scan = new ModFileScanData();
		// One mod file carrying one mod with id "mobends"; the lookup two lines down finds its
		// container by that id and throws at once if the add did not take.
		ModFileInfo file = new ModFileInfo(new ModFile(gameDir.resolve("mods/mobends.jar"), scan), List.of(new ModInfo("mobends", "mobends")));
		scan.addModFileInfo(file);
		ModList.get().add(file);
		ModContainer container = ModList.get().getModContainerById("mobends").orElseThrow();
		// A fresh mod bus: the events posted on it below reach only what the mod's constructor
		// registered there.
		IEventBus modBus = BusBuilder.builder().build();
		// The instance is not kept; what matters is what its constructor put on modBus and the
		// container.
		new MoBendsNeoForge(modBus, container);

		// post hands back the event, so its registrations can be read afterwards; payloads is used
		// for the rules channel further down.
		RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
		AddClientReloadListenersEvent reload = modBus.post(new AddClientReloadListenersEvent());
		// Each reload listener is run once against the game's resource manager, as a resource
		// reload would, and its id is printed.
		reload.listeners.forEach((id, listener) -> {
			System.out.println("reload listener " + id);
			listener.reload(mc.getResourceManager());
		});
		EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());

		// The mods list opens the config screen through the registered factory.
		Screen modList = new Screen(Component.literal("Mods")) {};
		// The mods list is made current first, and the config screen is created with it as parent,
		// as opening from that list would.
		mc.setScreen(modList);
		Screen config = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, modList);
		mc.setScreen(config);
		// The canvas takes the config screen's width and height, read after setScreen; render is
		// called at mouse (0, 0) with partial tick 0.
		GuiGraphics graphics = new GuiGraphics(config.width, config.height);
		config.render(graphics, 0, 0, 0);
		Path png = gameDir.resolve("config-screen.png");
		ImageIO.write(graphics.image, "png", png.toFile());
		System.out.println("config screen saved to " + png);
		// Closing the screen leaves no screen open during the frames below.
		mc.setScreen(null);

		// A client with the channel joins a server: the server sends its rules, the client takes them.
		ServerPlayer joining = new ServerPlayer();
		// The joining connection lists the rules channel's id, as a client with the mod would.
		joining.connection.channels.add(ServerRulesPayload.TYPE.id());
		// The login event is what the mod answers with the rules; whatever it sends is collected
		// in joining.connection.sent.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joining));
		@SuppressWarnings("unchecked")
		PayloadRegistrar.Registration<ServerRulesPayload> channel = (PayloadRegistrar.Registration<ServerRulesPayload>) payloads.registrations.get(0);
		for (Object sent : joining.connection.sent)
		{
			// Each sent payload is written into a fresh buffer and read back, so the client
			// handles what the codec carries, not the object itself.
			FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
			channel.codec().encode(buf, (ServerRulesPayload) sent);
			ServerRulesPayload received = channel.codec().decode(buf);
			// The handler gets no context; the client keeps its own value for any option whose key
			// the received rules lack.
			channel.handler().handle(received, null);
			System.out.println("server rules " + received.rules());
		}

		// A level with a zombie holding an axe, a player and an arrow in flight.
		ClientLevel level = new ClientLevel();
		mc.level = level;
		mc.gameRenderer = new GameRenderer();
		// The camera sits 2 blocks up and 6 back on z, looking over the origin where the zombie
		// stands.
		mc.gameRenderer.getMainCamera().position = new Vec3(0, 2, 6);
		CountingConsumer trailBuffer = new CountingConsumer(), modelBuffer = new CountingConsumer(), itemBuffer = new CountingConsumer();
		// Render types named "lightning" go to the trail buffer, textures under textures/atlas/
		// (items) to the item buffer, and all else to the model buffer, so the axe's vertices can
		// be averaged apart from the bodies.
		mc.renderBuffers().bufferSource = type -> type.name().equals("lightning") ? trailBuffer
			: type.texture().getPath().startsWith("textures/atlas/") ? itemBuffer : modelBuffer;

		Zombie zombie = new Zombie();
		zombie.level = level;
		// The axe item is registered under minecraft:iron_axe before a stack of it is made.
		zombie.mainHandItem = new ItemStack(Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "iron_axe"), new AxeItem()));
		LocalPlayer player = new LocalPlayer();
		player.level = level;
		// The player stands 2 blocks along x, clear of the zombie at the origin; the arrow flies
		// 1.5 blocks up.
		player.x = 2;
		mc.player = player;
		Arrow arrow = new Arrow();
		arrow.level = level;
		arrow.y = 1.5;

		EntityRendererProvider.Context context = new EntityRendererProvider.Context();
		LivingEntityRenderer<Zombie, MixedHumanoidModel<Zombie>> zombieRenderer = new LivingEntityRenderer<>(context,
			new MixedHumanoidModel<>(), ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/zombie/zombie.png"));
		LivingEntityRenderer<LocalPlayer, MixedPlayerModel<LocalPlayer>> playerRenderer = new LivingEntityRenderer<>(context,
			new MixedPlayerModel<>(), ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"));
		// With a held-item layer, items are placed through translateToHand, the hook whose result
		// is measured below.
		zombieRenderer.addLayer(new ItemInHandLayer<>(zombieRenderer));
		playerRenderer.addLayer(new ItemInHandLayer<>(playerRenderer));
		@SuppressWarnings("unchecked")
		EntityRenderer<Arrow> arrowRenderer = ((EntityRendererProvider<Arrow>) renderers.renderers.get(EntityType.ARROW)).create(context);
		System.out.println("arrow renderer " + arrowRenderer.getClass().getSimpleName());

		// Both hold the values of the tick's last frame, which are what each tick prints.
		Vector3f axe = null, hand = null;
		for (int tick = 0; tick < 12; tick++)
		{
			// The game's tick: time passes, the player walks, the arrow flies, the zombie attacks once.
			level.gameTime++;
			for (LivingEntity entity : List.of(zombie, player))
			{
				// Old positions are copied before anything moves, so drawing at a partial tick
				// lies between the previous and the new position.
				entity.xo = entity.x;
				entity.zo = entity.z;
				entity.tickCount++;
			}
			arrow.xo = arrow.x;
			// The arrow gains 1 block of x per tick, and the player 0.2 blocks of z.
			arrow.x += 1;
			player.z += 0.2;
			// speedOld keeps last tick's speed for interpolation; position grows by 0.8 per tick,
			// so at tick 5 it is 4.8.
			player.walkAnimation.speedOld = player.walkAnimation.speed;
			player.walkAnimation.speed = 0.8F;
			player.walkAnimation.position += 0.8F;
			// The zombie swings once, at tick 3, and the player's trident throw comes at tick 7.
			if (tick == 3) zombie.swing(InteractionHand.MAIN_HAND);
			if (tick == 7)
			{
				// The player throws a trident: it joins the level at the player's eyes.
				player.mainHandItem = new ItemStack(new TridentItem());
				ThrownTrident trident = new ThrownTrident();
				trident.level = level;
				trident.owner = player;
				trident.x = player.x;
				trident.y = player.getEyeY();
				trident.z = player.z;
				// Posted on the game bus, the join event is how the mod learns of the thrown
				// trident and its owner.
				NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(trident));
			}
			// While swinging, swingTime grows by one each tick, and the swing ends on the tick it
			// reaches 6.
			if (zombie.swinging && ++zombie.swingTime >= 6) zombie.swinging = false;

			// Two frames a tick.
			for (float partialTick : new float[] {0.25F, 0.75F})
			{
				// Counters restart every frame, so printed counts are those of the frame at
				// partial tick 0.75; only the item buffer's sum is read, so only it is zeroed.
				trailBuffer.vertices = modelBuffer.vertices = itemBuffer.vertices = 0;
				itemBuffer.sum.zero();
				NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(partialTick));
				// The two level stages wrap the entity draws, so work the mod starts after the sky
				// can be finished after the particles within the same frame.
				NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, mc.gameRenderer.getMainCamera()));
				PoseStack poseStack = new PoseStack();
				renderLiving(zombie, zombieRenderer, partialTick, poseStack);
				// Read before the player is drawn, so only the zombie's axe is averaged; div
				// writes to a new vector and leaves the sum intact, and with no item vertex drawn
				// the division by zero gives NaN.
				axe = itemBuffer.sum.div(itemBuffer.vertices, new Vector3f());
				// Computed from the model's pose and the data as they stand right after the
				// zombie's draw in this frame.
				hand = rightHand(zombieRenderer.getModel(), (BipedEntityData<?>) EntityDatabase.instance.get(zombie));
				renderLiving(player, playerRenderer, partialTick, poseStack);
				// Yaw 0 and packed light 0xF000F0, full block and sky light, as for both living
				// entities.
				arrowRenderer.render(arrow, 0, partialTick, poseStack, mc.renderBuffers().bufferSource(), 0xF000F0);
				NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, mc.gameRenderer.getMainCamera()));
			}
			// Counts and rotations shown are those of the tick's second frame.
			System.out.printf("tick %2d: model vertices %d, trail vertices %d%n", tick, modelBuffer.vertices, trailBuffer.vertices);
			print("  zombie", (BipedEntityData<?>) EntityDatabase.instance.get(zombie));
			System.out.printf("  zombie axe drawn at (%.2f, %.2f, %.2f), its bent right hand at (%.2f, %.2f, %.2f)%n", axe.x, axe.y, axe.z, hand.x, hand.y, hand.z);
			BipedEntityData<?> playerData = (BipedEntityData<?>) EntityDatabase.instance.get(player);
			print("  player", playerData);
			// The throwing arm is printed only on ticks the spear release bit reports as
			// releasing.
			if (SpearReleaseAnimationBit.isReleasing(playerData))
				System.out.println("  player releases a spear with the " + playerData.getSpearThrowArm() + " arm");
		}
	}

	/**
	 * Posts the living render events around the draw, as the game does, so the mod's listeners can
	 * set up and clear per-entity state around the renderer call.
	 */
	private static <T extends LivingEntity, M extends HumanoidModel<T>> void renderLiving(T entity, LivingEntityRenderer<T, M> renderer, float partialTick, PoseStack poseStack)
	{
		var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, renderer));
		// The body yaw serves as the render yaw, with full light.
		renderer.render(entity, entity.yBodyRot, partialTick, poseStack, buffers, 0xF000F0);
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, renderer));
	}

	/**
	 * The hand of the bent right forearm, where the sword trail grips, in blocks from the feet: the
	 * renderer's turn and flip into model space, the model's right arm (turned to the bent upper
	 * arm) and the data's forearm.
	 */
	private static Vector3f rightHand(HumanoidModel<?> model, BipedEntityData<?> data)
	{
		// Repeats the renderer's setup for body yaw 0: a model point at (0, 0, 0) goes to (0,
		// -1.501, 0), flips to (0, 1.501, 0) and stays there under the half turn, so the model
		// origin sits 1.501 blocks above the feet, x unchanged and z negated.
		PoseStack pose = new PoseStack();
		pose.mulPose(new Quaternionf().rotationY(Mth.PI));
		pose.scale(-1F, -1F, 1F);
		pose.translate(0, -1.501F, 0);
		// Adds the right arm's pivot and rotation, which the mutator has turned to the bent upper
		// arm.
		model.rightArm.translateAndRotate(pose);
		// The forearm's offset from the upper arm is kept in model pixels, 16 to a block, so it is
		// divided by 16 like the grip below.
		pose.translate(data.rightForeArm.position.x / 16F, data.rightForeArm.position.y / 16F, data.rightForeArm.position.z / 16F);
		Quaternion fore = data.rightForeArm.rotation.getSmooth();
		// The mod's quaternion is copied into JOML component for component, in the same x, y, z, w
		// order.
		pose.mulPose(new Quaternionf(fore.x, fore.y, fore.z, fore.w));
		// The grip offset, in pixels from the forearm, is scaled to blocks and carried through the
		// whole stack to give the hand's point.
		return pose.last().pose().transformPosition(SwordTrail.grip(HumanoidArm.RIGHT).div(16));
	}

	private static void print(String name, BipedEntityData<?> data)
	{
		StringBuilder line = new StringBuilder(name);
		// The names run parallel to the parts array below; the two must keep the same length and
		// order.
		String[] names = {"body", "rightArm", "rightForeArm", "leftArm", "rightLeg", "rightForeLeg"};
		ModelPartTransform[] parts = {data.body, data.rightArm, data.rightForeArm, data.leftArm, data.rightLeg, data.rightForeLeg};
		for (int i = 0; i < parts.length; i++)
		{
			Quaternion q = parts[i].rotation.getSmooth();
			// The smoothed rotation becomes XYZ Euler angles in radians, scaled to degrees; format
			// then rounds each to a whole degree.
			Vector3f euler = new Quaternionf(q.x, q.y, q.z, q.w).getEulerAnglesXYZ(new Vector3f()).mul(Mth.RAD_TO_DEG);
			line.append(String.format(" %s(%.0f,%.0f,%.0f)", names[i], euler.x, euler.y, euler.z));
		}
		System.out.println(line);
	}
}
