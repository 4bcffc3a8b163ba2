// Stand-in for a vertex sink; the host's implementation records what it is given.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer
{
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int argb);

	default VertexConsumer setUv(float u, float v)
	{
		return this;
	}

	/** A model vertex; light, overlay and normal are dropped here. */
	default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz)
	{
		addVertex(x, y, z).setColor(color).setUv(u, v);
	}
}
