/*
 * The second zombie arm set, on top of the base pose: the right arm reaches forward while the left
 * hangs loose with a bent elbow, and the gait stumbles. The body and the lolling head lurch from
 * side to side with the limb swing (a slight sway when still), and the left leg drags, turned in
 * with its knee kept bent, more the faster the zombie walks.
 */
package calnolor.mobends.standard.animation.bit.zombie_base;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.standard.data.ZombieDataBase;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.WalkAnimationState;

public class ZombieStumblingAnimationBit extends AnimationBit<ZombieDataBase<?>>
{
    @Override
    public void perform(ZombieDataBase<?> data)
    {
        WalkAnimationState walk = data.getEntity().walkAnimation;
        float amount = Math.min(1F, walk.speed(DataUpdateHandler.partialTicks));
        float lurch = Mth.cos(walk.position(DataUpdateHandler.partialTicks) * 0.6662F) * amount
                + Mth.sin(DataUpdateHandler.getTicks() * 0.05F) * 0.3F;

        // Composed onto the base pose; the head is not turned back, so it lolls with the body.
        data.body.rotation.rotateZ(10F * lurch).rotateX(8F * amount);
        data.head.rotation.rotateZ(5F * lurch);

        data.rightArm.rotation.setSmoothness(0.5F).orientX(-90F + 8F * lurch).rotateZ(5F);
        data.leftArm.rotation.setSmoothness(0.5F).orientX(-20F - 15F * lurch).rotateZ(-10F);
        data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-10F);
        data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-45F);

        // A positive roll turns the left leg in towards the other.
        data.leftLeg.rotation.rotateZ(6F * amount);
        data.leftForeLeg.rotation.rotateX(20F * amount);
    }
}
