// Stand-in for the item kind DiggerItem.
package net.minecraft.world.item;

public class DiggerItem extends Item
{
}
