// Stand-in for the game's spectral arrow.
package net.minecraft.world.entity.projectile;

public class SpectralArrow extends AbstractArrow
{
}
