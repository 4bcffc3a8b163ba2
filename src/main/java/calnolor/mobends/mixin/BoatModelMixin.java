/*
 * Poses the paddles of boats and rafts after the game's setupAnim has set them. The mixin applies
 * to both model classes, and RowingAnimationBit writes the rotations directly into their paddle
 * parts.
 */
package calnolor.mobends.mixin;

import calnolor.mobends.standard.animation.bit.biped.RowingAnimationBit;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.RaftModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sets the paddles of a boat or raft after the game has posed them. */
@Mixin({BoatModel.class, RaftModel.class})
public abstract class BoatModelMixin {
    // The shadowed leftPaddle and rightPaddle are looked up by their unmapped names, since remap
    // is false. Every target class needs both fields under these names.
    @Shadow(remap = false)
    @Final
    private ModelPart leftPaddle;
    @Shadow(remap = false)
    @Final
    private ModelPart rightPaddle;

    // The renderer passes the partial tick as limbSwing.
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/vehicle/Boat;FFFFF)V", at = @At("TAIL"))
    private void mobends$animateOars(Boat boat, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo callbackInfo) {
        // Running at TAIL means these rotations replace whatever the game's own setupAnim gave the
        // paddles this frame.
        RowingAnimationBit.animateOars(boat, leftPaddle, rightPaddle, limbSwing);
    }
}
