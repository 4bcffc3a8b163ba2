package calnolor.mobends.standard.mutators;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.client.MoBendsRenderContext;
import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.example.HostExample.MixedHumanoidModel;
import calnolor.mobends.example.HostExample.MixedPlayerModel;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.animation.controller.PlayerController;
import calnolor.mobends.standard.animation.controller.ZombieController;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.data.ZombieDataBase;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BipedMutatorTest
{
    private final Minecraft mc = Minecraft.getInstance();
    private float time;

    @BeforeEach
    void setUp()
    {
        mc.level = new ClientLevel();
        frame(0);
        AddonAnimationRegistry.instance.clear();
        AddonAnimationRegistry.instance.<Zombie, ZombieDataBase<Zombie>>registerNewEntity(Zombie.class, ZombieDataBase::new, ZombieController::new);
        AddonAnimationRegistry.instance.<Player, BipedEntityData<Player>>registerNewEntity(Player.class, BipedEntityData::new, PlayerController::new);
    }

    @AfterEach
    void reset()
    {
        MoBendsRenderContext.clear();
        EntityDatabase.instance.clear();
    }

    private void frame(float ticks)
    {
        time += ticks;
        mc.level.gameTime = (long) time;
        DataUpdateHandler.onRenderFrame(time - mc.level.gameTime);
    }

    /** A zombie with an axe, 4.5 ticks into its swing: the strike. */
    private BipedEntityData<?> swingingZombie()
    {
        Zombie zombie = new Zombie();
        zombie.level = mc.level;
        zombie.mainHandItem = new ItemStack(new AxeItem());
        BipedEntityData<?> data = (BipedEntityData<?>) EntityDatabase.instance.get(zombie);
        frame(1);
        zombie.swing(InteractionHand.MAIN_HAND);
        frame(0.5F);
        for (int i = 0; i < 4; i++)
            frame(1);
        return data;
    }

    /** The renderer's pose and draw of the model, with what the two mixins call. */
    private static List<float[]> render(LivingEntity entity, HumanoidModel<LivingEntity> model)
    {
        model.setupAnim(entity, 0.5F, 0.4F, 10, 20, -10);
        BipedMutator.onSetupAnim(model, entity);
        List<float[]> vertices = new ArrayList<>();
        PoseStack poseStack = new PoseStack();
        if (!BipedMutator.onRenderToBuffer(model, poseStack, recorder(vertices), 15, 0, -1))
            model.renderToBuffer(poseStack, recorder(vertices), 15, 0, -1);
        return vertices;
    }

    /** The model drawn as the game draws it, without the mixins. */
    private static List<float[]> plain(LivingEntity entity, HumanoidModel<LivingEntity> model)
    {
        model.setupAnim(entity, 0.5F, 0.4F, 10, 20, -10);
        List<float[]> vertices = new ArrayList<>();
        model.renderToBuffer(new PoseStack(), recorder(vertices), 15, 0, -1);
        return vertices;
    }

    /** The renderer's draw with the held-item layer: the vertices of the held items, in blocks from the feet. */
    private static <T extends LivingEntity, M extends HumanoidModel<T>> List<float[]> drawItems(T entity, M model)
    {
        LivingEntityRenderer<T, M> renderer = new LivingEntityRenderer<>(null, model, null);
        renderer.addLayer(new ItemInHandLayer<>(renderer));
        MoBendsRenderContext.set(entity, model);
        List<float[]> items = new ArrayList<>();
        renderer.render(entity, 0, 0, new PoseStack(), type -> recorder(type.texture() == null ? new ArrayList<>() : items), 15);
        return items;
    }

    /** The blade that the sword trail records for the arm now: its base and tip, in blocks from the feet. */
    private static Vector3f[] blade(BipedEntityData<?> data, HumanoidArm arm)
    {
        data.swordTrail.reset();
        data.swordTrail.add(data, arm);
        data.swordTrail.add(data, arm);
        TrailRenderQueue.begin(new Camera());
        data.swordTrail.render(data.getEntity());
        List<float[]> quad = new ArrayList<>();
        TrailRenderQueue.end(recorder(quad));
        return new Vector3f[] {new Vector3f(quad.get(0)), new Vector3f(quad.get(1))};
    }

    /**
     * The item's box is drawn about the grip; in the frame where the game's item layer draws the
     * item, the trail's blade (0, -5, -11 in the hand's item space) is 11 pixels along y and 5
     * along z.
     */
    private static void assertHeldAlongTheBlade(List<float[]> item, Vector3f[] blade)
    {
        Vector3f centre = centre(item);
        assertTrue(centre.distance(blade[0]) < 1E-5F, centre + " vs " + blade[0]);
        // The box's first vertices: its bottom face (x then z across it), then a corner of its top.
        Vector3f y = new Vector3f(item.get(4)).sub(new Vector3f(item.get(3))).div(2);
        Vector3f z = new Vector3f(item.get(1)).sub(new Vector3f(item.get(2))).div(2);
        Vector3f tip = new Vector3f(centre).fma(11, y).fma(5, z);
        assertTrue(tip.distance(blade[1]) < 1E-5F, tip + " vs " + blade[1]);
    }

    private static Vector3f centre(List<float[]> vertices)
    {
        Vector3f centre = new Vector3f();
        vertices.forEach(vertex -> centre.add(new Vector3f(vertex)));
        return centre.div(vertices.size());
    }

    private static VertexConsumer recorder(List<float[]> vertices)
    {
        return new VertexConsumer()
        {
            @Override
            public VertexConsumer addVertex(float x, float y, float z)
            {
                vertices.add(new float[] {x, y, z, 0, 0});
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb)
            {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v)
            {
                vertices.get(vertices.size() - 1)[3] = u;
                vertices.get(vertices.size() - 1)[4] = v;
                return this;
            }
        };
    }

    private static Quaternionf joml(Quaternion q)
    {
        return new Quaternionf(q.x, q.y, q.z, q.w);
    }

    /**
     * A point of a part's box in blocks of the model's space, through the data's transforms from
     * the innermost part out, then the body's about its waist pivot, the render rotation and the
     * offsets.
     */
    private static Vector3f place(BipedEntityData<?> data, boolean onBody, float x, float y, float z, ModelPartTransform... chain)
    {
        Vector3f p = new Vector3f(x, y, z);
        for (int i = chain.length - 1; i >= 0; i--)
            turn(p, chain[i]);
        if (onBody)
            turn(p.sub(data.body.position.x, data.body.position.y, data.body.position.z), data.body);
        p.add(data.localOffset.getX(), data.localOffset.getY(), data.localOffset.getZ()).rotate(joml(data.renderRotation.getSmooth()));
        return p.add(data.globalOffset.getX(), data.globalOffset.getY(), data.globalOffset.getZ()).div(16);
    }

    private static void turn(Vector3f p, ModelPartTransform part)
    {
        p.rotate(joml(part.rotation.getSmooth())).add(part.position.x + part.offset.x, part.position.y + part.offset.y, part.position.z + part.offset.z);
    }

    private static boolean drawn(List<float[]> vertices, Vector3f p, float v)
    {
        return vertices.stream().anyMatch(d -> p.distance(d[0], d[1], d[2]) < 1E-5F && (Float.isNaN(v) || d[4] == v));
    }

    /** A point of the vanilla part's box in blocks of the model's space. */
    private static Vector3f vanilla(ModelPart part, float x, float y, float z)
    {
        PoseStack poseStack = new PoseStack();
        part.translateAndRotate(poseStack);
        return poseStack.last().pose().transformPosition(x / 16, y / 16, z / 16, new Vector3f());
    }

    private static float degrees(ModelPartTransform part)
    {
        return (float) Math.toDegrees(2 * Math.acos(Math.min(1, Math.abs(part.rotation.getSmooth().w))));
    }

    @Test
    void zombieSwingingAnAxeIsDrawnBentAndItsModelPartsHoldThePoseForTheLayers()
    {
        BipedEntityData<?> data = swingingZombie();
        assertTrue(degrees(data.rightForeArm) > 20 && degrees(data.body) > 5 && degrees(data.leftForeLeg) > 5);
        assertTrue(data.globalOffset.getY() < -0.2F);
        // A part offset and a whole-model turn, as other moves and addons set them.
        data.rightArm.offset.set(0.5F, 1, 0);
        data.renderRotation.orientInstantY(30);
        HumanoidModel<LivingEntity> model = new HumanoidModel<>();
        MoBendsRenderContext.set(data.getEntity(), model);
        List<float[]> vertices = render(data.getEntity(), model);

        // Ten parts: head and hat, body, and each limb cut in two without faces at the cut.
        assertEquals(4 * (12 + 6 + 8 * 5), vertices.size());
        Vector3f[] expected = {
            place(data, true, -4, -8, -4, data.head), place(data, false, 4, -12, 2, data.body),
            place(data, true, -3, -2, -2, data.rightArm), place(data, true, 1, 6, 2, data.rightArm, data.rightForeArm),
            place(data, true, 3, 4, -2, data.leftArm), place(data, true, -1, 6, 2, data.leftArm, data.leftForeArm),
            place(data, false, 2, 6, -2, data.leftLeg), place(data, false, -2, 6, 2, data.leftLeg, data.leftForeLeg),
            place(data, false, -2, 0, 2, data.rightLeg), place(data, false, 2, 6, 2, data.rightLeg, data.rightForeLeg)};
        for (Vector3f p : expected)
            assertTrue(drawn(vertices, p, Float.NaN), p::toString);
        // The forearm's texture starts halfway down the arm's: row 20 + 6 of 64.
        assertTrue(drawn(vertices, place(data, true, -3, 0, -2, data.rightArm, data.rightForeArm), 26 / 64F));

        // The same corners of the vanilla parts (the body's pivot at its top): where layers draw.
        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.leftLeg, model.rightLeg};
        float[][] corners = {{-4, -8, -4}, {4, 0, 2}, {-3, -2, -2}, {3, 4, -2}, {2, 6, -2}, {-2, 0, 2}};
        int[] bent = {0, 1, 2, 4, 6, 8};
        for (int i = 0; i < parts.length; i++)
            assertTrue(expected[bent[i]].distance(vanilla(parts[i], corners[i][0], corners[i][1], corners[i][2])) < 1E-5F, "vanilla part " + i);
        assertEquals(model.head.xRot, model.hat.xRot);
        assertEquals(model.head.zRot, model.hat.zRot);

        // The player model's outer layer is drawn on the same parts.
        PlayerModel<LivingEntity> player = new PlayerModel<>();
        MoBendsRenderContext.set(data.getEntity(), player);
        assertEquals(4 * (12 + 12 + 8 * 10), render(data.getEntity(), player).size());
    }

    @Test
    void entitiesNotAnimatedAndModelsOutsideTheEntitysRenderAreDrawnAsTheGameDrawsThem()
    {
        LivingEntity villager = new LivingEntity();
        HumanoidModel<LivingEntity> model = new HumanoidModel<>();
        MoBendsRenderContext.set(villager, model);
        assertArrayEquals(plain(villager, new HumanoidModel<>()).toArray(), render(villager, model).toArray());

        BipedEntityData<?> data = swingingZombie();
        LivingEntity zombie = data.getEntity();
        MoBendsRenderContext.set(zombie, model);
        assertEquals(4 * (12 + 6 + 8 * 5), render(zombie, model).size());
        // An armour model drawn during the zombie's render, and the zombie's model after it.
        HumanoidModel<LivingEntity> armour = new HumanoidModel<>();
        assertArrayEquals(plain(zombie, new HumanoidModel<>()).toArray(), render(zombie, armour).toArray());
        MoBendsRenderContext.clear();
        assertArrayEquals(plain(zombie, new HumanoidModel<>()).toArray(), render(zombie, model).toArray());
    }

    @Test
    void anAxeStrikeHoldsTheAxeInTheBentHandTurnedAsTheBladeOfItsTrail()
    {
        BipedEntityData<?> data = swingingZombie();
        assertTrue(2 * Math.acos(Math.abs(data.renderRightItemRotation.getSmooth().w)) > 0.2F);
        assertHeldAlongTheBlade(drawItems(data.getEntity(), new MixedHumanoidModel<>()), blade(data, HumanoidArm.RIGHT));
    }

    @Test
    void aPlayerAimingALoadedCrossbowHoldsItInTheBentHandAndAnEntityNotAnimatedWhereTheGamePlacesIt()
    {
        LocalPlayer player = new LocalPlayer();
        player.level = mc.level;
        player.mainHandItem = new ItemStack(new CrossbowItem());
        player.mainHandItem.charged = true;
        BipedEntityData<?> data = (BipedEntityData<?>) EntityDatabase.instance.get(player);
        for (int i = 0; i < 6; i++)
            frame(1);
        assertHeldAlongTheBlade(drawItems(player, new MixedPlayerModel<>()), blade(data, HumanoidArm.RIGHT));

        LivingEntity villager = new LivingEntity();
        villager.mainHandItem = new ItemStack(new AxeItem());
        MixedHumanoidModel<LivingEntity> model = new MixedHumanoidModel<>();
        Vector3f centre = centre(drawItems(villager, model));
        // The game's hand: from the arm's pivot, a pixel in from its outer side, at its bottom front; the renderer turns model space to the feet.
        Vector3f hand = vanilla(model.rightArm, -1, 10, -2);
        assertTrue(centre.distance(hand.x, 1.501F - hand.y, -hand.z) < 1E-5F, centre + " vs " + hand);
    }

    @Test
    void armsThatTheModelMovesAfterSetupAnimAreAtTheBentPoseOnceItIsDrawn()
    {
        BipedEntityData<?> data = swingingZombie();
        // As the game's zombie model: the biped's setupAnim, where the mixin bends it, then the arms reach out.
        HumanoidModel<LivingEntity> model = new HumanoidModel<>()
        {
            @Override
            public void setupAnim(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
            {
                super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                BipedMutator.onSetupAnim(this, entity);
                rightArm.xRot = leftArm.xRot = -Mth.HALF_PI;
            }
        };
        MoBendsRenderContext.set(data.getEntity(), model);
        model.setupAnim(data.getEntity(), 0, 0, 0, 0, 0);
        assertTrue(BipedMutator.onRenderToBuffer(model, new PoseStack(), recorder(new ArrayList<>()), 15, 0, -1));
        assertTrue(place(data, true, -3, -2, -2, data.rightArm).distance(vanilla(model.rightArm, -3, -2, -2)) < 1E-5F);
        assertTrue(place(data, true, 3, 4, -2, data.leftArm).distance(vanilla(model.leftArm, 3, 4, -2)) < 1E-5F);
    }
}
