/*
 * A per-frame buffer of coloured vertices for trails and shockwaves. begin stores the camera
 * position and its inverse rotation; worldToView moves world points into view space with them, and
 * vertex queues one point with its colour. end writes every queued vertex to the consumer, then
 * empties the list and closes the frame, so hasFrame turns false.
 */
package calnolor.mobends.core.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Collects the translucent quads (four vertices each, in view space) of trails and shockwaves
 * during a frame, between {@link #begin} and {@link #end}.
 */
public final class TrailRenderQueue
{
    private record Vertex(float x, float y, float z, int color) {}

    private static final List<Vertex> vertices = new ArrayList<>();
    private static final Quaternionf toView = new Quaternionf();
    private static Vec3 camera;

    private TrailRenderQueue()
    {
    }

    public static void begin(Camera view)
    {
        camera = view.getPosition();
        view.rotation().conjugate(toView);
        vertices.clear();
    }

    public static boolean hasFrame()
    {
        return camera != null;
    }

    public static void worldToView(double x, double y, double z, Vector3f dest)
    {
        dest.set((float) (x - camera.x), (float) (y - camera.y), (float) (z - camera.z)).rotate(toView);
    }

    public static void vertex(float x, float y, float z, int argb)
    {
        vertices.add(new Vertex(x, y, z, argb));
    }

    /**
     * Hands the collected vertices to the consumer and closes the frame.
     */
    public static void end(VertexConsumer consumer)
    {
        for (Vertex v : vertices)
            consumer.addVertex(v.x, v.y, v.z).setColor(v.color);
        vertices.clear();
        camera = null;
    }
}
