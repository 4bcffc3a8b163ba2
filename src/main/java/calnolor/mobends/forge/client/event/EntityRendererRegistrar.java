package calnolor.mobends.forge.client.event;

import calnolor.mobends.standard.client.renderer.entity.RenderBendsSpectralArrow;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsTippedArrow;
import calnolor.mobends.standard.client.renderer.entity.RenderBendsTrident;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;

@OnlyIn(Dist.CLIENT)
public class EntityRendererRegistrar
{
    /**
     * Each call binds an entity type to a renderer factory. The constructor reference runs with
     * the renderer context whenever the game builds that type's renderer.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(EntityType.f_20548_, RenderBendsTippedArrow::new);
        event.registerEntityRenderer(EntityType.f_20478_, RenderBendsSpectralArrow::new);
        event.registerEntityRenderer(EntityType.f_20487_, RenderBendsTrident::new);
    }
}
