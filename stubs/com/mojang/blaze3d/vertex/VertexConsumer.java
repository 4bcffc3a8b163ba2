// Stand-in for a vertex sink; the host's implementation records what it is given.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer
{
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int argb);
}
