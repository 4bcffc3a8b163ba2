/*
 * Holds the animated state of one model part in public fields: a pivot in model pixels, an extra
 * offset and a smoothed rotation, which getRotation returns for IModelPart.
 */
package calnolor.mobends.core.client.model;

import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.lib.math.vector.Vec3f;

/**
 * The animated state of one model part: its pivot (model pixels; a fore part's pivot is relative to
 * its limb), an offset and a rotation.
 */
public class ModelPartTransform implements IModelPart
{
    public final Vec3f position;
    public final Vec3f offset = new Vec3f();
    public final SmoothOrientation rotation = new SmoothOrientation();

    public ModelPartTransform(float x, float y, float z)
    {
        this.position = new Vec3f(x, y, z);
    }

    @Override
    public SmoothOrientation getRotation()
    {
        return rotation;
    }
}
