// Stand-in for the game's arrow (tippable).
package net.minecraft.world.entity.projectile;

public class Arrow extends AbstractArrow
{
}
