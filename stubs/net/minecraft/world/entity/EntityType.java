// Stand-in for the game's entity types: the projectile types the mod renders.
package net.minecraft.world.entity;

import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;

public final class EntityType<T extends Entity>
{
	public static final EntityType<Arrow> ARROW = new EntityType<>();
	public static final EntityType<SpectralArrow> SPECTRAL_ARROW = new EntityType<>();
	public static final EntityType<ThrownTrident> TRIDENT = new EntityType<>();

	private EntityType()
	{
	}
}
