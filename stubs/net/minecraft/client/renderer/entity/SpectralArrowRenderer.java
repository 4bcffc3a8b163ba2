// Stand-in for the game's renderer of the spectral arrow.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.SpectralArrow;

public class SpectralArrowRenderer extends ArrowRenderer<SpectralArrow>
{
	public SpectralArrowRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}
}
