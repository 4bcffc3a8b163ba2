/*
 * Drives the player controller registered by MoBends.init through whole render frames and checks
 * which animation bit each layer plays and where the arms point. It covers punches and swim
 * punches, weapon actions with their move sequences, crossbow charge, hold and recoil, the
 * spyglass raise, and rowing. The data does not expose its controller, so setUp finds it by
 * reflection among the captured fields of the data's controller object, and playing reads a
 * HardAnimationLayer's bit field the same way. The last test also calls the boat model mixin's oar
 * hook directly to check that paddles are set only when a player is rowing.
 */
package calnolor.mobends.standard.animation.controller;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.MoBends;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.core.data.LivingEntityData;
import calnolor.mobends.lib.math.QuaternionUtils;
import calnolor.mobends.mixin.BoatModelMixin;
import calnolor.mobends.standard.animation.bit.biped.AxeStanceSprintAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.CrossbowHoldAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MaceHoldAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MaceSlamAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.item.AxeAction;
import calnolor.mobends.standard.animation.bit.biped.item.MaceAction;
import calnolor.mobends.standard.animation.bit.biped.item.StabAction;
import calnolor.mobends.standard.animation.bit.biped.item.ToolAction;
import calnolor.mobends.standard.animation.bit.player.PunchAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SpyglassItem;
import net.minecraft.world.item.TridentItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class PlayerControllerTest
{
    private final Minecraft mc = Minecraft.getInstance();
    private final LocalPlayer player = new LocalPlayer();
    private BipedEntityData<?> data;
    /**
     * Filled in by reflection in setUp; it stays null if no captured field holds a
     * PlayerController.
     */
    private PlayerController controller;
    private float time;

    @BeforeEach
    void setUp() throws ReflectiveOperationException
    {
        mc.level = new ClientLevel();
        // Syncs the level time with the clock before init runs and before the player's data is
        // created.
        frame(0);
        MoBends.init();
        player.level = mc.level;
        mc.player = player;
        // This lookup creates the player's data through the registration made by init.
        data = (BipedEntityData<?>) EntityDatabase.instance.get(player);
        // The controller that MoBends.init registered, as captured by the data's controller.
        Field controllerField = LivingEntityData.class.getDeclaredField("controller");
        controllerField.setAccessible(true);
        // Any value the controller object captured is held in one of its declared fields, so
        // scanning them finds the PlayerController.
        Object runnable = controllerField.get(data);
        for (Field captured : runnable.getClass().getDeclaredFields())
        {
            captured.setAccessible(true);
            if (captured.get(runnable) instanceof PlayerController registered)
                controller = registered;
        }
        // One frame gives the new data a first update before any test acts on it.
        frame(1);
    }

    @AfterEach
    void reset()
    {
        EntityDatabase.instance.clear();
        // Clears the player so a later test cannot see this one.
        mc.player = null;
    }

    private void frame(float ticks)
    {
        time += ticks;
        mc.level.gameTime = (long) time;
        // Whole ticks go to the level time and the fraction becomes the partial tick: at time 3.5
        // the game time is 3 and the partial tick is 0.5.
        DataUpdateHandler.onRenderFrame(time - mc.level.gameTime);
    }

    private void frames(int count)
    {
        for (int i = 0; i < count; i++)
            frame(1);
    }

    private void attack(InteractionHand hand)
    {
        // Clearing the flag lets swing() start a new swing even if the last one is still marked.
        // The half frames on either side place the swing inside one tick.
        player.swinging = false;
        frame(0.5F);
        player.swing(hand);
        frame(0.5F);
    }

    /** The bit that the layer in the owner's field plays. */
    private static Object playing(Object owner, String layer) throws ReflectiveOperationException
    {
        // getDeclaredField searches only the owner's own class, so the layer must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(layer);
        field.setAccessible(true);
        Field bit = HardAnimationLayer.class.getDeclaredField("bit");
        bit.setAccessible(true);
        return bit.get(field.get(owner));
    }

    /** Where the part points, in model space (y down, z backwards), from its smoothed rotation. */
    private static float[] dir(ModelPartTransform part)
    {
        // Index 1 of the result is y and index 2 is z.
        return QuaternionUtils.rotateVector(part.rotation.getSmooth(), 0, 1, 0, new float[3]);
    }

    private Object actionAfterAttack(Item item) throws ReflectiveOperationException
    {
        // Equips the item, attacks, and returns whatever object the action layer now plays for it,
        // such as the item's action.
        player.mainHandItem = new ItemStack(item);
        attack(InteractionHand.MAIN_HAND);
        return playing(controller.bitAction, "layer");
    }

    @Test
    void bareFistsPunchWithTheAttackingArmAndSwimPunchWhileSwimming() throws ReflectiveOperationException
    {
        attack(InteractionHand.OFF_HAND);
        // Three frames let the punch reach its extended pose.
        frames(3);
        assertInstanceOf(PunchAnimationBit.class, playing(controller.bitAction, "layer"));
        // The left fist shoots forward on a straight forearm; the right stays in guard.
        assertTrue(dir(data.leftArm)[2] < -0.9F);
        // A forearm y of 1 means no bend against the upper arm.
        assertEquals(1, dir(data.leftForeArm)[1], 1E-3F);
        assertTrue(dir(data.rightForeArm)[1] < 0.7F);
        attack(InteractionHand.MAIN_HAND);
        frames(3);
        assertTrue(dir(data.rightArm)[2] < -0.9F);
        assertEquals(1, dir(data.rightForeArm)[1], 1E-3F);
        // After three more frames the punch has ended and the action layer plays nothing.
        frames(3);
        assertNull(playing(controller.bitAction, "layer"));

        player.inWater = player.visuallySwimming = true;
        player.onGround = false;
        attack(InteractionHand.MAIN_HAND);
        frames(2);
        assertTrue(controller.layerAction.isPlaying(controller.bitSwimPunch[HumanoidArm.RIGHT.ordinal()]));
        // With y down, a y below -0.9 means the arm points almost straight up.
        assertTrue(dir(data.rightArm)[1] < -0.9F, "the arm punches overhead");
    }

    @Test
    void heldWeaponsPlayTheirActionsAndMoves() throws ReflectiveOperationException
    {
        Object axe = actionAfterAttack(new AxeItem());
        assertInstanceOf(AxeAction.class, axe);
        // The first axe attack plays move 0 and the next attack plays move 1, so each attack
        // advances through the moves.
        assertSame(AxeAction.MOVES.get(0), playing(axe, "layerBase"));
        attack(InteractionHand.MAIN_HAND);
        assertSame(AxeAction.MOVES.get(1), playing(axe, "layerBase"));
        player.sprinting = true;
        // Twenty-five sprinting frames switch the axe's base layer to its sprint stance.
        frames(25);
        assertInstanceOf(AxeStanceSprintAnimationBit.class, playing(axe, "layerBase"));
        // Since z points backwards, a z above 0.4 puts the arm behind the body.
        assertTrue(dir(data.rightArm)[2] > 0.4F, "the axe arm swings back in the sprint stance");
        player.sprinting = false;

        Object mace = actionAfterAttack(new MaceItem());
        assertSame(MaceAction.MOVES.get(0), playing(mace, "layerBase"));
        // Eighteen frames after the attack, the mace move gives way to the hold pose.
        frames(18);
        assertInstanceOf(MaceHoldAnimationBit.class, playing(mace, "layerBase"));
        attack(InteractionHand.MAIN_HAND);
        assertSame(MaceAction.MOVES.get(1), playing(mace, "layerBase"));
        player.onGround = false;
        player.fallDistance = 3;
        // In the air with a fall distance of 3, a single frame switches the mace to the slam.
        frame(1);
        assertInstanceOf(MaceSlamAnimationBit.class, playing(mace, "layerBase"));
        player.onGround = true;
        player.fallDistance = 0;
        // Landing and thirty frames give the slam time to end before the next item is tested.
        frames(30);

        assertInstanceOf(StabAction.class, actionAfterAttack(new TridentItem()));
        assertInstanceOf(ToolAction.class, actionAfterAttack(new DiggerItem()));
        // Without the swing flag the tool swing runs on the data's own attack timer, 6 ticks long.
        player.swinging = false;
        frame(1.5F);
        // 1.5 ticks of a 6-tick swing is 0.25 progress.
        assertEquals(0.25F, data.getExternalSwingProgress(), 1E-6F);
        frame(4.5F);
        // At 1.5 + 4.5 = 6 ticks the swing is over and progress is back to 0.
        assertEquals(0, data.getExternalSwingProgress());

        player.inWater = player.visuallySwimming = true;
        // Twenty-five frames in water let the swim state settle before the axe attack, which then
        // picks from the swim moves.
        frames(25);
        axe = actionAfterAttack(new AxeItem());
        assertTrue(AxeAction.SWIM_MOVES.contains(playing(axe, "layerBase")));
    }

    @Test
    void crossbowDrawsAsItChargesAimsWhenLoadedAndKicksOnAShot()
    {
        ItemStack crossbow = new ItemStack(new CrossbowItem());
        player.mainHandItem = crossbow;
        player.usedItemHand = InteractionHand.MAIN_HAND;
        player.ticksUsingItem = 3;
        frames(6);
        assertTrue(controller.layerUse.isPlaying(controller.bitCrossbowCharge[HumanoidArm.RIGHT.ordinal()]));
        // The pulling (left) forearm bends from 4 to 62 degrees as the string is drawn.
        assertEquals(Mth.cos(4 * Mth.DEG_TO_RAD), dir(data.leftForeArm)[1], 1E-3F);
        player.ticksUsingItem = 25;
        frames(6);
        assertEquals(Mth.cos(62 * Mth.DEG_TO_RAD), dir(data.leftForeArm)[1], 1E-3F);

        // With no item in use and the crossbow charged, the use layer switches to the hold pose.
        player.usedItemHand = null;
        crossbow.charged = true;
        frames(6);
        assertTrue(controller.layerUse.isPlaying(controller.bitCrossbowHold[HumanoidArm.RIGHT.ordinal()]));
        assertTrue(dir(data.rightArm)[2] < -0.95F, "the crossbow is aimed along the look");
        assertEquals(0, CrossbowHoldAnimationBit.getRecoil(data, HumanoidArm.RIGHT));

        // Going from charged to uncharged while held counts as a shot. Recoil jumps to 1, is 0.25
        // three ticks later (a drop of 0.25 a tick), and three more frames end the use layer.
        crossbow.charged = false;
        frame(1);
        assertEquals(1, CrossbowHoldAnimationBit.getRecoil(data, HumanoidArm.RIGHT));
        assertTrue(dir(data.rightArm)[1] < -0.3F, "the shot kicks the arm up");
        frames(3);
        assertEquals(0.25F, CrossbowHoldAnimationBit.getRecoil(data, HumanoidArm.RIGHT), 1E-6F);
        frames(3);
        assertFalse(controller.layerUse.isPlaying());
    }

    @Test
    void spyglassRisesToTheEyeOverAFewFramesAndComesDownAfter()
    {
        player.mainHandItem = new ItemStack(new SpyglassItem());
        player.usedItemHand = InteractionHand.MAIN_HAND;
        frame(1);
        assertTrue(controller.layerUse.isPlaying(controller.bitSpyglass[HumanoidArm.RIGHT.ordinal()]));
        // The raise climbs 0.25 a tick: 0.25 after one frame and 1 after four. Lowering runs the
        // same way back, 0.75 then 0.
        assertEquals(0.25F, data.getSpyglassRaise());
        float lowY = dir(data.rightArm)[1];
        frames(3);
        assertEquals(1, data.getSpyglassRaise());
        assertTrue(dir(data.rightArm)[1] < lowY - 0.5F, "the arm rises to the eye");

        player.usedItemHand = null;
        frame(1);
        // The use layer stops at once on release, while the raise value eases down on its own.
        assertFalse(controller.layerUse.isPlaying());
        assertEquals(0.75F, data.getSpyglassRaise());
        frames(3);
        assertEquals(0, data.getSpyglassRaise());
    }

    @Test
    void rowingMovesTheArmsWithTheOarsAndOnlyAnAnimatedPlayerSetsThePaddles() throws ReflectiveOperationException
    {
        Boat boat = new Boat();
        boat.passengers.add(player);
        player.vehicle = boat;
        // With both paddles marked as rowing, the base layer plays the rowing bit.
        boat.paddleState[0] = boat.paddleState[1] = true;
        frames(2);
        assertTrue(controller.layerBase.isPlaying(controller.bitRowing));
        float[] reached = dir(data.rightArm);
        // Moving both paddle positions to 1.5 must move the arm's z by more than 0.1.
        boat.paddlePositions[0] = boat.paddlePositions[1] = 1.5F;
        frames(2);
        assertTrue(Math.abs(dir(data.rightArm)[2] - reached[2]) > 0.1F, "the arm follows the oar");

        ModelPart left = new ModelPart(), right = new ModelPart();
        // An anonymous subclass lets the test fill the mixin's private paddle fields and call its
        // hook directly.
        BoatModelMixin model = new BoatModelMixin() {};
        for (String paddle : new String[] {"leftPaddle", "rightPaddle"})
        {
            Field field = BoatModelMixin.class.getDeclaredField(paddle);
            field.setAccessible(true);
            field.set(model, paddle.startsWith("left") ? left : right);
        }
        Method setupAnimTail = BoatModelMixin.class.getDeclaredMethod("mobends$animateOars", Boat.class,
                float.class, float.class, float.class, float.class, float.class, CallbackInfo.class);
        setupAnimTail.setAccessible(true);
        setupAnimTail.invoke(model, boat, 1F, 0F, 0F, 0F, 0F, new CallbackInfo("setupAnim", false));
        // The expected left yaw is π/6 · sin(1 − 1.5), about −0.251 radians, from the first float
        // argument and the paddle position. The right paddle is mirrored as π minus that yaw.
        float yaw = Mth.PI / 6 * Mth.sin(1 - 1.5F);
        assertEquals(5, left.x);
        assertEquals(yaw, left.yRot, 1E-5F);
        assertEquals(Mth.PI - yaw, right.yRot, 1E-5F);

        // With a Zombie as the passenger, the paddle offset goes back to 3 while the asserted yaw
        // stays the same.
        boat.passengers.set(0, new Zombie());
        setupAnimTail.invoke(model, boat, 1F, 0F, 0F, 0F, 0F, new CallbackInfo("setupAnim", false));
        assertEquals(3, left.x, "back at the oarlock");
        assertEquals(yaw, left.yRot, 1E-5F);
    }
}
