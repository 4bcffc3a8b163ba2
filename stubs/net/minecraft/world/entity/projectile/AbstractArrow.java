// Stand-in for the game's arrow-like projectiles: whether it is stuck in a block is a plain field (protected in the game; the mod's access transformer opens it).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class AbstractArrow extends Entity
{
	public boolean inGround;
}
