/*
 * Draws the thrown trident as the game does, then hands it to its own projectile trail, which
 * records the trident's position and queues the trail's quads.
 */
package calnolor.mobends.standard.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownTridentRenderer;
import net.minecraft.world.entity.projectile.ThrownTrident;

/**
 * The game's thrown trident with a fading trail behind it in flight.
 */
public class RenderBendsTrident extends ThrownTridentRenderer
{
    private final ProjectileTrail trail = new ProjectileTrail();

    public RenderBendsTrident(EntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public void render(ThrownTrident entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        trail.render(entity);
    }
}
