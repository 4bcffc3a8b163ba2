/*
 * Hooks humanoid models drawn through AgeableListModel so that BipedMutator can draw them bent
 * instead. The game's own part drawing runs only when the mutator declines.
 */
package calnolor.mobends.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import calnolor.mobends.standard.mutators.BipedMutator;

import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.HumanoidModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws a humanoid model bent, in place of its own parts, where the biped holds its entity's pose. */
@Mixin(AgeableListModel.class)
public abstract class AgeableListModelMixin {

    /**
     * Injected at HEAD so the decision comes before any of the game's parts are drawn.
     */
    @Inject(method = "renderToBuffer", at = @At("HEAD"), cancellable = true)
    private void mobends$drawBent(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color, CallbackInfo ci) {
        // The pattern match keeps other ageable models untouched, and cancelling skips the
        // original draw.
        if ((Object) this instanceof HumanoidModel<?> model && BipedMutator.onRenderToBuffer(model, poseStack, buffer, packedLight, packedOverlay, color))
            ci.cancel();
    }
}
