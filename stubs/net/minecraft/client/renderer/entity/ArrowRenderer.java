// Stand-in for the game's base arrow renderer; the arrow's own model is left out here.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.AbstractArrow;

public abstract class ArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T>
{
	protected ArrowRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}
}
