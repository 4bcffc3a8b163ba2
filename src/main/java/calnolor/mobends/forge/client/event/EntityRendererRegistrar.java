/*
 * Registers client-side renderers for three vanilla entity types: arrows, spectral arrows and
 * tridents are each bound to the mod's own renderer class when the renderer registration event
 * fires.
 */
package calnolor.mobends.forge.client.event;

import calnolor.mobends.standard.client.renderer.entity.RenderBendsSpectralArrow;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsTippedArrow;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsTrident;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@OnlyIn(Dist.CLIENT)
public class EntityRendererRegistrar
{
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        // Each constructor reference serves as the renderer factory, so a renderer is built later
        // from the context the event supplies rather than created here.
        event.registerEntityRenderer(EntityType.ARROW, RenderBendsTippedArrow::new);
        event.registerEntityRenderer(EntityType.SPECTRAL_ARROW, RenderBendsSpectralArrow::new);
        event.registerEntityRenderer(EntityType.TRIDENT, RenderBendsTrident::new);
    }
}
