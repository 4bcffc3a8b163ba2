package calnolor.mobends.standard.client.renderer.entity;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.forge.client.event.EntityRendererRegistrar;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

class ProjectileTrailTest
{
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();

    @Test
    void registerRenderersBindsTheProjectilesToTheModsRenderers()
    {
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        EntityRendererRegistrar.registerRenderers(event);
        assertInstanceOf(RenderBendsTippedArrow.class, event.renderers.get(EntityType.ARROW).create(context));
        assertInstanceOf(RenderBendsSpectralArrow.class, event.renderers.get(EntityType.SPECTRAL_ARROW).create(context));
        assertInstanceOf(RenderBendsTrident.class, event.renderers.get(EntityType.TRIDENT).create(context));
    }

    @Test
    void anArrowInFlightLeavesAFadingTrailBehindAndLosesItInTheGround()
    {
        RenderBendsTippedArrow renderer = new RenderBendsTippedArrow(context);
        Arrow arrow = new Arrow();
        arrow.level = new Level();
        arrow.y = 1;
        arrow.z = 5;
        DataUpdateHandler.partialTicks = 0.5F;
        DataUpdateHandler.ticksPerFrame = 0.5F;
        List<float[]> quads = null;
        for (int i = 0; i < 12; i++)
            quads = frame(renderer, arrow);
        // Points live 3 ticks, one per half-tick frame: six points, five quads.
        assertEquals(5 * 4, quads.size());
        for (int i = 0; i < quads.size(); i += 4)
        {
            assertTrue(quads.get(i + 2)[1] > quads.get(i)[1]);
            assertTrue(i == 0 || quads.get(i)[1] > quads.get(i - 4)[1]);
        }
        for (float[] vertex : quads)
            assertTrue(vertex[0] <= arrow.x - 0.25F + 1e-4F);

        arrow.inGround = true;
        assertTrue(frame(renderer, arrow).isEmpty());
        arrow.inGround = false;
        assertTrue(frame(renderer, arrow).isEmpty());
        assertEquals(4, frame(renderer, arrow).size());
    }

    /** Moves the arrow half a block along x and renders a frame; returns each vertex's x and alpha. */
    private static List<float[]> frame(RenderBendsTippedArrow renderer, Arrow arrow)
    {
        arrow.xo = arrow.x;
        arrow.x += 0.5;
        TrailRenderQueue.begin(new Camera());
        renderer.render(arrow, 0, DataUpdateHandler.partialTicks, new PoseStack(), type -> null, 0);
        List<float[]> vertices = new ArrayList<>();
        TrailRenderQueue.end(new VertexConsumer()
        {
            @Override
            public VertexConsumer addVertex(float x, float y, float z)
            {
                vertices.add(new float[] {x, 0});
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb)
            {
                vertices.get(vertices.size() - 1)[1] = argb >>> 24;
                return this;
            }
        });
        return vertices;
    }
}
