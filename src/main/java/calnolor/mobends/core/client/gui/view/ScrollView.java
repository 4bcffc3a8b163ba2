/*
 * A frame layout that scrolls its content vertically. Each layout measures the content, clamps the
 * scroll and shifts the children up by it. Drawing clips to the view's bounds with a scissor, hides
 * the pointer from children when it is outside, and adds a thumb on the right edge when the content
 * is taller. Wheel input no child takes moves the scroll in steps of 12 pixels.
 */
package calnolor.mobends.core.client.gui.view;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Shows its content through a window of its own size, scrolled with the mouse wheel; the content
 * outside is neither drawn nor clickable.
 */
public class ScrollView extends FrameLayout
{
    private static final int SCROLL_STEP = 12;

    private int scrollY;
    private int contentHeight;

    public void scrollTo(int y)
    {
        this.scrollY = y;
    }

    @Override
    protected void onLayout()
    {
        this.contentHeight = this.wrapHeight(this.measuredWidth);
        this.scrollY = Math.max(0, Math.min(this.scrollY, this.contentHeight - this.measuredHeight));
        this.layoutChildren(this.scrollY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility != 0) return;
        final boolean inside = this.isInBounds(mouseX, mouseY);
        guiGraphics.enableScissor(this.x, this.y, this.x + this.measuredWidth, this.y + this.measuredHeight);
        super.render(guiGraphics, inside ? mouseX : Integer.MIN_VALUE, inside ? mouseY : Integer.MIN_VALUE, partialTick);
        guiGraphics.disableScissor();
        if (this.contentHeight > this.measuredHeight)
        {
            final int thumb = Math.max(10, this.measuredHeight * this.measuredHeight / this.contentHeight);
            final int top = this.y + (this.measuredHeight - thumb) * this.scrollY
                    / (this.contentHeight - this.measuredHeight);
            final int right = this.x + this.measuredWidth;
            guiGraphics.fill(right - 2, top, right, top + thumb, 0xFF3A3E50);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        return this.isInBounds(mouseX, mouseY) && super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount)
    {
        if (this.visibility != 0 || !this.isInBounds(mouseX, mouseY)) return false;
        if (super.mouseScrolled(mouseX, mouseY, amount)) return true;
        this.scrollY -= (int) (amount * SCROLL_STEP);
        this.onLayout();
        return true;
    }
}
