// Stand-in for the animations of using an item.
package net.minecraft.world.item;

public enum ItemUseAnimation
{
	NONE,
	SPEAR,
	SPYGLASS
}
