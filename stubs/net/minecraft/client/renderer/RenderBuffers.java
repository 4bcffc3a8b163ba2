// Stand-in for the client's render buffers: the buffer source that the host hands in.
package net.minecraft.client.renderer;

public class RenderBuffers
{
	public MultiBufferSource bufferSource;

	public MultiBufferSource bufferSource()
	{
		return bufferSource;
	}
}
