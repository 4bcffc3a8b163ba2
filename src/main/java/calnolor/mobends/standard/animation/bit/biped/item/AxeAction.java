/*
 * Drives a biped's axe attack animations through one hard animation layer. Each frame, perform
 * spots a new attack when the ticks-after-attack counter falls below last frame's value, and
 * nextMove then plays a land swing or, while swimming horizontally, a swim slash. The shared
 * moveId advances the combo for the local player and returns to 0 once more than 20 ticks pass
 * without an attack, while other entities pick a move from their tick count. Once 14 ticks have
 * passed since the attack, the layer switches to a sprint stance or is cleared, and the layer
 * itself is performed last every frame.
 */
package calnolor.mobends.standard.animation.bit.biped.item;

import calnolor.mobends.compat.ModCompatManager;
import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.standard.animation.bit.biped.AxeStanceSprintAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.AxeSwingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SwimSlashAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SwimmingAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

public class AxeAction extends AnimationBit<BipedEntityData<?>>
{
    /**
     * Land swings in combo order, each built from two poses handed to AxeSwingAnimationBit.
     */
    public final static List<AnimationBit<BipedEntityData<?>>> MOVES = List.of(
            new AxeSwingAnimationBit(
                    new AxeSwingAnimationBit.Pose(-170.0f, 0.0f, 25.0f, -50.0f, -10.0f, 25.0f, 30.0f),
                    new AxeSwingAnimationBit.Pose(-15.0f, 0.0f, -10.0f, -10.0f, 25.0f, -20.0f, 0.0f)
            ),
            new AxeSwingAnimationBit(
                    new AxeSwingAnimationBit.Pose(-150.0f, 20.0f, 40.0f, -45.0f, -5.0f, 30.0f, 45.0f),
                    new AxeSwingAnimationBit.Pose(-30.0f, -30.0f, -35.0f, -10.0f, 20.0f, -40.0f, 20.0f)
            ),
            new AxeSwingAnimationBit(
                    new AxeSwingAnimationBit.Pose(0.0f, -100.0f, 70.0f, -50.0f, 5.0f, -40.0f, 0.0f),
                    new AxeSwingAnimationBit.Pose(0.0f, 40.0f, 80.0f, -10.0f, 15.0f, 35.0f, 0.0f)
            )
    );
    /**
     * Swimming slashes, indexed the same way as the land swings.
     */
    public final static List<AnimationBit<BipedEntityData<?>>> SWIM_MOVES = List.of(
            new SwimSlashAnimationBit(-230, -110, -15, -5, 0, SwimSlashAnimationBit.AXE),
            new SwimSlashAnimationBit(-160, -160, -95, 50, 90, SwimSlashAnimationBit.AXE),
            new SwimSlashAnimationBit(-210, -125, -80, 35, -45, SwimSlashAnimationBit.AXE)
    );
    /**
     * Applies only when ModCompatManager.tracksPerHandAttacks() is true: a new move then needs at
     * least 4 ticks since the previous one.
     */
    private static final float MIN_MOVE_INTERVAL = 4f;
    private static final float STANCE_TICKS = 60f;
    private static final float JUMP_AIRBORNE_TICKS = 14f;

    protected final HardAnimationLayer<BipedEntityData<?>> layerBase = new HardAnimationLayer<>();
    protected final AxeStanceSprintAnimationBit bitStanceSprint = new AxeStanceSprintAnimationBit();
    protected float lastTicksAfterAttack = 0f;
    /**
     * Starts high so the very first attack is never held back by MIN_MOVE_INTERVAL.
     */
    protected float ticksSinceMove = 100f;
    protected int moveId = 0;

    private void nextMove(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        if (SwimmingAnimationBit.isSwimmingHorizontally(data))
        {
            // Non-local entities change pick every 6 ticks; for example, tickCount 20 gives 20 / 6
            // = 3 and 3 % 3 = 0, the first slash.
            int swimMove = entity == Minecraft.getInstance().player
                    ? (moveId % SWIM_MOVES.size())
                    : (entity.tickCount / 6) % SWIM_MOVES.size();
            this.layerBase.playBit(SWIM_MOVES.get(swimMove), data);
            // The combo resumes at the index after the slash, so a following land attack continues
            // in order.
            this.moveId = (swimMove + 1) % MOVES.size();
            return;
        }

        // The local player cycles through the combo; other entities pick a move from their tick count.
        if (entity == Minecraft.getInstance().player)
        {
            this.layerBase.playBit(MOVES.get(moveId), data);
            this.moveId = (moveId + 1) % MOVES.size();
        }
        else
        {
            this.layerBase.playBit(MOVES.get((entity.tickCount / 6) % MOVES.size()), data);
        }
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        float ticksAfterAttack = data.getTicksAfterAnyAttack();
        // Advances by frame time, so the interval check works in ticks rather than frames.
        this.ticksSinceMove += DataUpdateHandler.ticksPerFrame;

        // A drop in the counter, for example 12 last frame and 0.5 now, means it restarted, which
        // counts as a new attack.
        if (ticksAfterAttack < this.lastTicksAfterAttack && (!ModCompatManager.tracksPerHandAttacks() || this.ticksSinceMove >= MIN_MOVE_INTERVAL))
        {
            this.nextMove(data);
            this.ticksSinceMove = 0f;
        }

        // Stored only after the comparison above, so the next frame compares against this frame's
        // value.
        this.lastTicksAfterAttack = ticksAfterAttack;

        // Reset the combo moveId if the player stopped attacking for more than a second.
        if (ticksAfterAttack > 20)
            this.moveId = 0;

        // Before 14 ticks the swing keeps the layer untouched.
        if (ticksAfterAttack >= JUMP_AIRBORNE_TICKS)
        {
            // Sprint stance while sprinting on the ground or early in a jump, otherwise clear.
            LivingEntity entity = data.getEntity();
            boolean grounded = data.isOnGround();
            // Airborne for at most 14 ticks still counts as an early jump.
            boolean jumping = !grounded && data.getTicksInAir() <= JUMP_AIRBORNE_TICKS;
            if (ticksAfterAttack < STANCE_TICKS && entity.isSprinting() && (grounded || jumping)
                    && !data.isInWater())
            {
                this.layerBase.playOrContinueBit(this.bitStanceSprint, data);
            }
            else
            {
                this.layerBase.clearAnimation();
            }
        }
        // Runs even when nothing new started, so the playing bit keeps advancing.
        this.layerBase.perform(data);
    }
}
