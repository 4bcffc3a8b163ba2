// Stand-in for the game's thrown trident renderer; the trident's own model is left out here.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.ThrownTrident;

public class ThrownTridentRenderer extends EntityRenderer<ThrownTrident>
{
	public ThrownTridentRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}
}
