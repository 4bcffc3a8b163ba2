/*
 * Checks that the registrar maps arrows, spectral arrows and tridents to the mod's renderers, and
 * that the tipped-arrow renderer draws a fading trail of quads. Each frame moves the arrow,
 * advances a shared clock by half a tick, renders between TrailRenderQueue.begin and end, and
 * records every vertex's x and alpha. The steps of the trail test must run in order, because each
 * frame's quads depend on the frames before it.
 */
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
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

class ProjectileTrailTest
{
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();
    private final ClientLevel level = new ClientLevel();
    /**
     * Render time in ticks, shared by every frame; its whole part becomes the level's game time
     * and its fraction the partial tick.
     */
    private float time;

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
    void anArrowInFlightLeavesAFadingTrailBehindAndLosesItInTheGroundOrOutOfView()
    {
        RenderBendsTippedArrow renderer = new RenderBendsTippedArrow(context);
        Arrow arrow = new Arrow();
        arrow.level = new Level();
        arrow.y = 1;
        arrow.z = 5;
        Minecraft.getInstance().level = level;
        List<float[]> quads = null;
        for (int i = 0; i < 12; i++)
            quads = frame(renderer, arrow, 0.5F);
        // Points live 3 ticks, one per half-tick frame: six points, five quads.
        assertEquals(5 * 4, quads.size());
        for (int i = 0; i < quads.size(); i += 4)
        {
            // Within a quad the third vertex is more opaque than the first, and each quad starts
            // more opaque than the one before it, so alpha rises from quad to quad along the list.
            assertTrue(quads.get(i + 2)[1] > quads.get(i)[1]);
            assertTrue(i == 0 || quads.get(i)[1] > quads.get(i - 4)[1]);
        }
        // No vertex comes within a quarter block of the arrow's current x; the 1e-4 allows for
        // float rounding.
        for (float[] vertex : quads)
            assertTrue(vertex[0] <= arrow.x - 0.25F + 1e-4F);

        arrow.inGround = true;
        assertTrue(frame(renderer, arrow, 0.5F).isEmpty());
        arrow.inGround = false;
        // The first frame after leaving the ground still draws nothing and the next draws one
        // quad, so the trail restarts instead of resuming.
        assertTrue(frame(renderer, arrow, 0.5F).isEmpty());
        assertEquals(4, frame(renderer, arrow, 0.5F).size());

        // Out of view (frames pass without it) for longer than a point lives: the trail starts afresh.
        for (int i = 0; i < 8; i++)
            advance();
        // Eight unrendered half-tick frames make 4 ticks, past a point's 3-tick life, so this
        // frame draws nothing and the one after it draws a single quad.
        assertTrue(frame(renderer, arrow, 0.5F).isEmpty());
        assertEquals(4, frame(renderer, arrow, 0.5F).size());

        // Flying straight away from the camera: no side to draw, and no NaN.
        arrow.x = arrow.y = 0;
        for (int i = 0; i < 8; i++)
            advance();
        // With x and y at 0 and dx of 0, the arrow moves 0.5 along z, in line with the camera at
        // the origin; this frame restarts the trail after the pause.
        frame(renderer, arrow, 0);
        // The next frame has both points on the line of sight, so the trail has no sideways
        // direction and must draw nothing.
        assertTrue(frame(renderer, arrow, 0).isEmpty());
    }

    /** A frame, half a tick after the last. */
    private void advance()
    {
        time += 0.5F;
        // The cast truncates: at time 2.5 the game time is 2 and onRenderFrame gets 0.5.
        level.gameTime = (long) time;
        DataUpdateHandler.onRenderFrame(time - level.gameTime);
    }

    /**
     * Half a tick later, moves the arrow by dx along x (else half a block away along z) and renders
     * a frame; returns each vertex's x and alpha.
     */
    private List<float[]> frame(RenderBendsTippedArrow renderer, Arrow arrow, float dx)
    {
        // Copying the current position to the previous one lets the renderer interpolate this step
        // with the partial tick.
        arrow.xo = arrow.x;
        arrow.zo = arrow.z;
        arrow.x += dx;
        arrow.z += dx == 0 ? 0.5 : 0;
        advance();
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
                // The unsigned shift keeps alpha in 0 to 255, stored beside the x of the vertex
                // just added.
                vertices.get(vertices.size() - 1)[1] = argb >>> 24;
                return this;
            }
        });
        return vertices;
    }
}
