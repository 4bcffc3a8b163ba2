/*
 * Answers dye queries for armor stacks passed as plain objects. A value counts only if it is an
 * ItemStack whose m_41720_ result is a DyeableLeatherItem; every other input, null included,
 * yields -1 or false.
 */
package calnolor.mobends.forge.platform;

import calnolor.mobends.api.rendering.IArmorColorProvider;

import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;

public class ForgeArmorColorProvider implements IArmorColorProvider
{
    @Override
    public int getDyedColor(Object itemStack)
    {
        if (itemStack instanceof ItemStack)
        {
            if (((ItemStack)itemStack).m_41720_() instanceof DyeableLeatherItem)
            {
                DyeableLeatherItem item = (DyeableLeatherItem)((ItemStack) itemStack).m_41720_();
                // The mask clears the top byte, so 0xFF336699 becomes 0x336699; any returned color
                // is then non-negative and can never equal the -1 sentinel.
                return item.m_41121_((ItemStack)itemStack) & 0x00FFFFFF;
            }
        }

        return -1;
    }

    @Override
    public boolean hasDyedColor(Object itemStack)
    {
        // The && short-circuits, so the casts run only after both instanceof checks pass.
        return (
                itemStack instanceof ItemStack &&
                        ((ItemStack) itemStack).m_41720_() instanceof DyeableLeatherItem
        ) && ((DyeableLeatherItem) ((ItemStack)itemStack).m_41720_()).m_41113_((ItemStack)itemStack);
    }

    @Override
    public boolean isDyeable(Object itemStack)
    {
        return (
                itemStack instanceof ItemStack &&
                        ((ItemStack) itemStack).m_41720_() instanceof DyeableLeatherItem
        );
    }
}
