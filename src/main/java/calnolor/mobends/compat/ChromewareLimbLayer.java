/*
 * Wraps one of the other mod's player layers so that its geometry follows the bent limbs. The
 * constructor decides once whether the wrapped layer splits limbs. render then either passes
 * straight through to the wrapped layer or gives it to ChromewareCompat.renderBent as a draw
 * callback that renders into the capture source.
 */
package calnolor.mobends.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import calnolor.mobends.core.client.MoBendsRenderContext;
import calnolor.mobends.standard.mutators.BipedMutator;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * A {@code RenderLayer} that captures its original layer's output and draws it again following the bent limbs.
 */
public class ChromewareLimbLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>
{
    /**
     * The wrapped layer does all the drawing; this class only chooses which buffers its output
     * goes to.
     */
    private final RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> original;
    private final boolean split;

    public ChromewareLimbLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer, RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> original)
    {
        super(renderer);
        this.original = original;
        // Fixed at construction from the wrapped layer's class name.
        this.split = ChromewareCompat.splitsLimbs(original);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch)
    {
        BipedMutator<?, ?, ?> mutator = MoBendsRenderContext.getCurrentBipedMutator();
        HumanoidModel<?> model = MoBendsRenderContext.getCurrentVanillaModel();

        // Falls back to plain rendering when no bent model is active, when custom rendering is
        // off, or when the render context belongs to another entity, because vertices are tagged
        // against the current vanilla model.
        if (mutator == null || model == null || !mutator.shouldRenderCustom() || entity != MoBendsRenderContext.getCurrentEntity())
        {
            original.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
            return;
        }

        // The callback passes every original argument unchanged and only swaps in the capture
        // source.
        ChromewareCompat.renderBent(mutator, model, poseStack, bufferSource, this.split,
                source -> original.render(poseStack, source, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch));
    }
}
