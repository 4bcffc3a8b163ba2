// Stand-in for the game's buffer source: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource
{
	VertexConsumer getBuffer(RenderType renderType);
}
