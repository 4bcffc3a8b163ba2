// Stand-in for the item kind SwordItem.
package net.minecraft.world.item;

public class SwordItem extends Item
{
}
