// Stand-in for a thrown trident, an arrow-like projectile: its owner is a plain field.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class ThrownTrident extends AbstractArrow
{
	public Entity owner;

	public Entity getOwner()
	{
		return owner;
	}
}
