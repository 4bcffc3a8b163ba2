/*
 * Hands each posed humanoid model and its entity to BipedMutator once the game's setupAnim has
 * run.
 */
package calnolor.mobends.mixin;

import calnolor.mobends.standard.mutators.BipedMutator;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bends the biped once the game has posed it. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /**
     * TAIL lets the mutator override the game's pose rather than be overwritten by it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void mobends$bend(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a HumanoidModel when
        // compiled.
        BipedMutator.onSetupAnim((HumanoidModel<?>) (Object) this, entity);
    }
}
