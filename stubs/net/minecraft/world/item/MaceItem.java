// Stand-in for the item kind MaceItem.
package net.minecraft.world.item;

public class MaceItem extends Item
{
}
