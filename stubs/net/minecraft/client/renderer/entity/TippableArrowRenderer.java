// Stand-in for the game's renderer of the arrow.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.Arrow;

public class TippableArrowRenderer extends ArrowRenderer<Arrow>
{
	public TippableArrowRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}
}
