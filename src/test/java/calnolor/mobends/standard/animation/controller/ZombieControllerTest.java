/*
 * Tests ZombieController through render frames. It covers attack move choice by item, tick count
 * and config flags; the mace dive, landing and the shockwave drawn through TrailRenderQueue; the
 * spear throw and release layer; and sword trails. The registry factory records each controller it
 * creates, so controller() returns the one made for the most recent zombie. Rendered output is
 * measured with a VertexConsumer that sees every vertex queued between TrailRenderQueue.begin and
 * end. reset puts the three ModConfig flags back to true and clears the database.
 */
package calnolor.mobends.standard.animation.controller;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.animation.bit.biped.AttackSlashInwardAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.AttackSlashUpAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.AttackWhirlSlashAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MaceSlamAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MobSwingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.item.AxeAction;
import calnolor.mobends.standard.animation.bit.biped.item.MaceAction;
import calnolor.mobends.standard.animation.bit.biped.item.StabAction;
import calnolor.mobends.standard.animation.bit.player.PunchAnimationBit;
import calnolor.mobends.standard.client.renderer.entity.ShockwaveManager;
import calnolor.mobends.standard.data.ZombieDataBase;
import calnolor.mobends.standard.main.ModConfig;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ZombieControllerTest
{
    private final Minecraft mc = Minecraft.getInstance();
    private final List<ZombieController> controllers = new ArrayList<>();
    private float time;

    @BeforeEach
    void setUp()
    {
        mc.level = new ClientLevel();
        mc.gameRenderer = new GameRenderer();
        // Vertices arrive relative to this camera, so the shockwave check adds 5 back to z before
        // measuring the ring from the origin.
        mc.gameRenderer.getMainCamera().position = new Vec3(0, 2, 5);
        frame(0);
        AddonAnimationRegistry.instance.clear();
        AddonAnimationRegistry.instance.<Zombie, ZombieDataBase<Zombie>>registerNewEntity(Zombie.class, ZombieDataBase::new, () ->
        {
            ZombieController controller = new ZombieController();
            // Controllers are appended in creation order, which is what controller() relies on.
            controllers.add(controller);
            return controller;
        });
    }

    @AfterEach
    void reset()
    {
        // Tests switch these flags off, and every one of them starts at true.
        ModConfig.zombieFistAttacks = ModConfig.mobsCanSpin = ModConfig.showMaceShockwave = true;
        EntityDatabase.instance.clear();
    }

    /** One rendered frame, ticks after the previous one. */
    private void frame(float ticks)
    {
        time += ticks;
        mc.level.gameTime = (long) time;
        DataUpdateHandler.onRenderFrame(time - mc.level.gameTime);
    }

    private ZombieDataBase<?> zombie(Item mainHand, int tickCount)
    {
        Zombie zombie = new Zombie();
        zombie.level = mc.level;
        // A null item means an empty main hand, which the tests use for bare fists.
        zombie.mainHandItem = mainHand == null ? ItemStack.EMPTY : new ItemStack(mainHand);
        zombie.tickCount = tickCount;
        ZombieDataBase<?> data = (ZombieDataBase<?>) EntityDatabase.instance.get(zombie);
        // One frame gives the new data an update before the caller attacks or reads it.
        frame(1);
        return data;
    }

    private ZombieController controller()
    {
        // Correct only if each zombie() call created exactly one controller, the latest one at the
        // end of the list.
        return controllers.get(controllers.size() - 1);
    }

    private void attack(ZombieDataBase<?> data)
    {
        data.getEntity().swinging = false;
        frame(0.5F);
        data.getEntity().swing(InteractionHand.MAIN_HAND);
        frame(0.5F);
    }

    /** The move that the controller's MobSwingAnimationBit plays. */
    private Object swingMove(ZombieController controller) throws ReflectiveOperationException
    {
        // The swing bit holds its own layer, whose bit field gives the move that is playing.
        Field layer = MobSwingAnimationBit.class.getDeclaredField("layer");
        layer.setAccessible(true);
        Field bit = HardAnimationLayer.class.getDeclaredField("bit");
        bit.setAccessible(true);
        return bit.get(layer.get(controller.bitAttack));
    }

    private Object attackMove(Item item, int tickCount) throws ReflectiveOperationException
    {
        ZombieDataBase<?> data = zombie(item, tickCount);
        attack(data);
        assertTrue(controller().layerAction.isPlaying(controller().bitAttack));
        return swingMove(controller());
    }

    private int queuedVertices(Runnable draw)
    {
        // A one-element array so the anonymous consumer can increase the count; colors are
        // ignored.
        int[] count = {0};
        TrailRenderQueue.begin(mc.gameRenderer.getMainCamera());
        draw.run();
        TrailRenderQueue.end(new VertexConsumer()
        {
            @Override
            public VertexConsumer addVertex(float x, float y, float z)
            {
                count[0]++;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb)
            {
                return this;
            }
        });
        return count[0];
    }

    @Test
    void attackingZombiePicksItsMoveByItemKindAndTickCount() throws ReflectiveOperationException
    {
        // With fist attacks on, an empty hand punches.
        assertInstanceOf(PunchAnimationBit.class, attackMove(null, 25));
        // Slashes cycle every six ticks; the fifth slot is the whirl only while mobs may spin.
        assertInstanceOf(AttackSlashUpAnimationBit.class, attackMove(new SwordItem(), 0));
        assertInstanceOf(AttackSlashInwardAnimationBit.class, attackMove(new SwordItem(), 12));
        assertInstanceOf(AttackWhirlSlashAnimationBit.class, attackMove(new SwordItem(), 24));
        assertInstanceOf(StabAction.class, attackMove(new TridentItem(), 0));
        // Tick count 6 gives slot 1, so the axe and the mace both play their second move.
        assertSame(AxeAction.MOVES.get(1), attackMove(new AxeItem(), 6));
        assertSame(MaceAction.MOVES.get(1), attackMove(new MaceItem(), 6));
        ModConfig.mobsCanSpin = false;
        // With spinning off, slot 4 plays the up slash instead of the whirl.
        assertInstanceOf(AttackSlashUpAnimationBit.class, attackMove(new SwordItem(), 24));

        ModConfig.zombieFistAttacks = false;
        ZombieDataBase<?> fists = zombie(null, 0);
        attack(fists);
        // With fist attacks off, an unarmed attack plays nothing on the action layer.
        assertFalse(controller().layerAction.isPlaying());
        // The swing ends six ticks after the attack.
        ZombieDataBase<?> sword = zombie(new SwordItem(), 0);
        attack(sword);
        // Attack leaves the clock 0.5 ticks past the swing. At 6 ticks the swing still plays and
        // at 6.5 it has stopped.
        frame(5.5F);
        assertTrue(controller().layerAction.isPlaying());
        frame(0.5F);
        assertFalse(controller().layerAction.isPlaying());
    }

    @Test
    void fallingZombieWithAMaceDivesLandsAndSpawnsOneShockwave() throws ReflectiveOperationException
    {
        ZombieDataBase<?> data = zombie(new MaceItem(), 0);
        Zombie zombie = data.getEntity();
        zombie.onGround = false;
        // A fall of 1 is too short to dive; a fall of 5.75 starts the slam dive on the next frame.
        zombie.fallDistance = 1;
        frame(1);
        assertFalse(data.isSlamDiving());
        zombie.fallDistance = 5.75;
        frame(1);
        assertTrue(data.isSlamDiving());
        assertInstanceOf(MaceSlamAnimationBit.class, swingMove(controller()));
        // No shockwave is drawn while still diving.
        assertEquals(0, queuedVertices(ShockwaveManager::render));

        zombie.onGround = true;
        zombie.fallDistance = 0;
        frame(1);
        assertFalse(data.isSlamDiving());
        // Landing after the 5.75-block fall gives a slam strength of 0.5.
        assertEquals(0.5F, data.getSlamStrength(), 1E-6F);
        // Strength 0.5: a ring of 2.625 blocks at the end, living 9 ticks.
        frame(4.5F);
        float[] reach = {0};
        TrailRenderQueue.begin(mc.gameRenderer.getMainCamera());
        ShockwaveManager.render();
        TrailRenderQueue.end(new VertexConsumer()
        {
            @Override
            public VertexConsumer addVertex(float x, float y, float z)
            {
                // Adding 5 to z removes the camera offset, so this is the vertex's horizontal
                // distance from the landing point.
                reach[0] = Math.max(reach[0], (float) Math.hypot(x, z + 5));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb)
            {
                return this;
            }
        });
        // 0.3 + 2.325 × 0.875 ≈ 2.334, which is 0.875 of the way from 0.3 to the full 2.625.
        assertEquals(0.3F + 2.325F * 0.875F, reach[0], 1E-3F);
        // 4.5 + 3.5 = 8 ticks after landing the ring is still drawn; one more tick reaches 9 and
        // it is gone.
        frame(3.5F);
        assertTrue(queuedVertices(ShockwaveManager::render) > 0);
        frame(1);
        assertEquals(0, queuedVertices(ShockwaveManager::render));

        // Turning the flag off only for the landing still leaves no ring after it is switched back
        // on.
        ModConfig.showMaceShockwave = false;
        zombie.onGround = false;
        zombie.fallDistance = 4;
        frame(1);
        zombie.onGround = true;
        frame(1);
        ModConfig.showMaceShockwave = true;
        assertEquals(0, queuedVertices(ShockwaveManager::render));
    }

    @Test
    void thrownSpearPlaysTheReleaseUntilItsDurationAndRaisedSpearTheThrow()
    {
        ZombieDataBase<?> data = zombie(new TridentItem(), 0);
        ZombieController controller = controller();
        data.onSpearThrow(HumanoidArm.RIGHT);
        // Thirteen ticks after the throw the release still plays; one more frame ends it.
        frame(13);
        assertTrue(controller.layerSpear.isPlaying(controller.bitSpearRelease));

        SmoothOrientation item = data.renderRightItemRotation;
        // A very low smoothness keeps the item rotation far from its target, so finished shows
        // whether stopping the spear pose snapped it there.
        item.setSmoothness(0.01F).orientX(90);
        frame(1);
        assertFalse(controller.layerSpear.isPlaying());
        assertTrue(finished(item), "the item rotation finishes when the spear pose stops");
        // A new target set after the stop is not finished, so the snap happens only when the pose
        // stops.
        item.orientX(-90);
        frame(1);
        assertFalse(finished(item));

        data.getEntity().usedItemHand = InteractionHand.MAIN_HAND;
        frame(1);
        // Using the item with a spear switches the layer to the throw pose.
        assertTrue(controller.layerSpear.isPlaying(controller.bitSpearThrow));

        // An attack after the throw cancels the release.
        data.getEntity().usedItemHand = null;
        data.onSpearThrow(HumanoidArm.RIGHT);
        frame(2);
        assertTrue(controller.layerSpear.isPlaying(controller.bitSpearRelease));
        attack(data);
        assertFalse(controller.layerSpear.isPlaying());
        // The attack pushes the ticks since the throw to 14 or more, the point at which the
        // release ended on its own.
        assertTrue(data.getTicksAfterSpearThrow() >= 14);
    }

    private static boolean finished(SmoothOrientation rotation)
    {
        // Compares the finished copy with the current smoothed quaternion. The absolute dot
        // product is used because q and −q give the same rotation.
        SmoothOrientation target = new SmoothOrientation().set(rotation).finish();
        float dot = target.getSmooth().x * rotation.getSmooth().x + target.getSmooth().y * rotation.getSmooth().y
                + target.getSmooth().z * rotation.getSmooth().z + target.getSmooth().w * rotation.getSmooth().w;
        return Math.abs(dot) > 0.99999F;
    }

    @Test
    void swordTrailsGatherDuringStrikesAndClearOnANewSwing()
    {
        ZombieDataBase<?> data = zombie(new AxeItem(), 0);
        attack(data);
        // Draws this zombie's trail so queuedVertices can count what it emits.
        Runnable draw = () -> data.swordTrail.render(data.getEntity());
        frame(1.5F);
        // Two ticks after the swing the strike has not started and no trail exists.
        assertEquals(0, queuedVertices(draw));
        frame(0.5F);
        frame(0.5F);
        frame(0.5F);
        // By 3.5 ticks after the swing the strike has begun adding trail points.
        int strike = queuedVertices(draw);
        assertTrue(strike > 0);
        frame(1.5F);
        // At 5 ticks the trail has grown, and it is still drawn at 6.
        assertTrue(queuedVertices(draw) > strike);
        frame(1);
        assertTrue(queuedVertices(draw) > 0);
        attack(data);
        // A new swing clears the old trail, so nothing is drawn right after it.
        assertEquals(0, queuedVertices(draw));
    }
}
