/*
 * A model part that copies the faces of vanilla cubes clipped to a band of height, so that a limb
 * splits into an upper and a lower piece. Cut corners slide along their upright edge with their
 * texture coordinates interpolated. Rendering applies the translation and smoothed rotation of each
 * parent in turn, then writes the transformed vertices of faces whose source part is visible.
 */
package calnolor.mobends.core.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import calnolor.mobends.lib.math.Quaternion;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A part of the bent model: a transform whose pivot is relative to its parent part, and the faces
 * of vanilla boxes cut to a span of their height, so that a limb's box splits at the elbow or knee
 * with its texture.
 */
public class BendsModelPart extends ModelPartTransform
{
    private record Face(ModelPart source, ModelPart.Vertex[] vertices, Vector3f normal) {}

    @Nullable
    private final BendsModelPart parent;
    private final List<Face> faces = new ArrayList<>();

    public BendsModelPart(@Nullable BendsModelPart parent)
    {
        super(0, 0, 0);
        this.parent = parent;
    }

    /**
     * Takes the faces of the source's boxes between minY and maxY of the source's space, moved down
     * by shiftY into this part's space. They are drawn while the source is visible.
     */
    public void addBoxes(ModelPart source, float minY, float maxY, float shiftY)
    {
        for (ModelPart.Cube cube : source.cubes)
        {
            for (ModelPart.Polygon polygon : cube.polygons)
            {
                ModelPart.Vertex[] in = polygon.vertices, out = new ModelPart.Vertex[in.length];
                float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
                for (ModelPart.Vertex v : in)
                {
                    low = Math.min(low, v.pos.y);
                    high = Math.max(high, v.pos.y);
                }
                // Faces outside the span, and side faces that would keep no height, are left out.
                if (high < minY || low > maxY || low < high && (high <= minY || low >= maxY))
                    continue;
                for (int i = 0; i < in.length; i++)
                {
                    ModelPart.Vertex v = in[i], edge = in[(i + 1) % in.length];
                    if (edge.pos.x != v.pos.x || edge.pos.z != v.pos.z)
                        edge = in[(i + in.length - 1) % in.length];
                    // A cut corner slides along its upright edge, its texture coordinates with it.
                    float y = Mth.clamp(v.pos.y, minY, maxY);
                    float t = y == v.pos.y ? 0 : (y - v.pos.y) / (edge.pos.y - v.pos.y);
                    out[i] = new ModelPart.Vertex(v.pos.x, y + shiftY, v.pos.z, Mth.lerp(t, v.u, edge.u), Mth.lerp(t, v.v, edge.v));
                }
                faces.add(new Face(source, out, polygon.normal));
            }
        }
    }

    /**
     * Applies the transforms of the part's parents and its own.
     */
    public void applyCharacterTransformPoseStack(PoseStack poseStack)
    {
        if (parent != null)
            parent.applyCharacterTransformPoseStack(poseStack);
        poseStack.translate((position.x + offset.x) / 16F, (position.y + offset.y) / 16F, (position.z + offset.z) / 16F);
        Quaternion q = rotation.getSmooth();
        poseStack.mulPose(new Quaternionf(q.x, q.y, q.z, q.w));
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color)
    {
        poseStack.pushPose();
        applyCharacterTransformPoseStack(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (Face face : faces)
        {
            if (!face.source.visible)
                continue;
            Vector3f normal = pose.normal().transform(new Vector3f(face.normal));
            for (ModelPart.Vertex v : face.vertices)
            {
                Vector3f p = pose.pose().transformPosition(v.pos.x / 16F, v.pos.y / 16F, v.pos.z / 16F, new Vector3f());
                buffer.addVertex(p.x, p.y, p.z, color, v.u, v.v, packedOverlay, packedLight, normal.x, normal.y, normal.z);
            }
        }
        poseStack.popPose();
    }
}
