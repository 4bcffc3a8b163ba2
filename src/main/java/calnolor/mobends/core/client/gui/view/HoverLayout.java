/*
 * Draws like a linear layout, but adds a translucent white tint while it is clickable, enabled and
 * hovered.
 */
package calnolor.mobends.core.client.gui.view;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Acts as a linear layout but also highlights itself while hovered
 * when it is clickable.
 */
public class HoverLayout extends LinearLayout
{

    public HoverLayout(int orientation)
    {
        super(orientation);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        // Only visibility 0 draws anything; any other value also skips the children.
        if (visibility != 0) return;

        if (backgroundColor != 0)
            guiGraphics.fill(x, y, x + measuredWidth, y + measuredHeight, backgroundColor);

        // The tint is drawn over the background but before the children, so the children stay on
        // top.
        if (clickListener != null && enabled && isInBounds(mouseX, mouseY))
            guiGraphics.fill(x, y, x + measuredWidth, y + measuredHeight, 0x18FFFFFF);

        for (View child : children)
            child.render(guiGraphics, mouseX, mouseY, partialTick);
    }

}
