// Stand-in for the item kind AxeItem.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem
{
}
