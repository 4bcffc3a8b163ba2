/*
 * Draws the spectral arrow as the game does, then hands it to its own projectile trail, which
 * records the arrow's position and queues the trail's quads.
 */
package calnolor.mobends.standard.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpectralArrowRenderer;
import net.minecraft.world.entity.projectile.SpectralArrow;

/**
 * The game's spectral arrow with a fading trail behind it in flight.
 */
public class RenderBendsSpectralArrow extends SpectralArrowRenderer
{
    private final ProjectileTrail trail = new ProjectileTrail();

    public RenderBendsSpectralArrow(EntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public void render(SpectralArrow entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        trail.render(entity);
    }
}
