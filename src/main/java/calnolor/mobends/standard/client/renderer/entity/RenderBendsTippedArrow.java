/*
 * Draws the arrow as the game's tippable arrow renderer does, then hands it to its own projectile
 * trail, which records the arrow's position and queues the trail's quads.
 */
package calnolor.mobends.standard.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TippableArrowRenderer;
import net.minecraft.world.entity.projectile.Arrow;

/**
 * The game's arrow with a fading trail behind it in flight.
 */
public class RenderBendsTippedArrow extends TippableArrowRenderer
{
    private final ProjectileTrail trail = new ProjectileTrail();

    public RenderBendsTippedArrow(EntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public void render(Arrow entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        trail.render(entity);
    }
}
