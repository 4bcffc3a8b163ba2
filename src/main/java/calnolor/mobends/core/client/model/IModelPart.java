package calnolor.mobends.core.client.model;

import calnolor.mobends.lib.math.SmoothOrientation;

public interface IModelPart
{
    SmoothOrientation getRotation();
}
