// Stand-in for the game's render types: a name for each kind of buffer.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture)
{
	/** Translucent coloured quads without texture, as the game draws lightning. */
	public static RenderType lightning()
	{
		return new RenderType("lightning", null);
	}

	public static RenderType entityCutoutNoCull(ResourceLocation texture)
	{
		return new RenderType("entity_cutout_no_cull", texture);
	}
}
