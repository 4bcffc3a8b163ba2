/*
 * A part that animations can turn. It exposes only its smoothed rotation, so that code bending
 * parts can work on any kind of part.
 */
package calnolor.mobends.core.client.model;

import calnolor.mobends.lib.math.SmoothOrientation;

public interface IModelPart
{
    SmoothOrientation getRotation();
}
