/*
 * The base of the GUI view tree. It stores layout params, the bounds given by layout, padding, a
 * minimum width, a background colour, visibility and an enabled flag, and wraps to its padding. A
 * left click inside a shown, enabled view runs its click action; the other input and overlay hooks
 * do nothing here and are overridden by subclasses.
 */
package calnolor.mobends.core.client.gui.view;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A box of the view tree: its layout parameters, the bounds its parent gave it, padding, a
 * background, a visibility (0 shown, 4 invisible but keeping its room, 8 gone) and an optional
 * click action, run when it is shown and enabled.
 */
public class View
{
    protected LayoutParams layoutParams = new LayoutParams(-2, -2);
    protected int x, y, measuredWidth, measuredHeight;
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected int minimumWidth;
    protected int backgroundColor;
    protected int visibility;
    protected boolean enabled = true;
    @Nullable
    protected Runnable clickListener;

    public void setLayoutParams(LayoutParams layoutParams)
    {
        this.layoutParams = layoutParams;
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public void setMinimumWidth(int minimumWidth)
    {
        this.minimumWidth = minimumWidth;
    }

    public void setBackgroundColor(int color)
    {
        this.backgroundColor = color;
    }

    public void setVisibility(int visibility)
    {
        this.visibility = visibility;
    }

    public int getVisibility()
    {
        return this.visibility;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setOnClickListener(@Nullable Runnable listener)
    {
        this.clickListener = listener;
    }

    /**
     * The width the content needs when at most maxWidth is free.
     */
    protected int wrapWidth(int maxWidth)
    {
        return Math.max(this.minimumWidth, this.paddingLeft + this.paddingRight);
    }

    /**
     * The height the content needs at this width.
     */
    protected int wrapHeight(int width)
    {
        return this.paddingTop + this.paddingBottom;
    }

    /**
     * Places this view at the given bounds, then its children within.
     */
    public void layout(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.measuredWidth = width;
        this.measuredHeight = height;
        this.onLayout();
    }

    protected void onLayout()
    {
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility == 0 && this.backgroundColor != 0)
            guiGraphics.fill(this.x, this.y, this.x + this.measuredWidth, this.y + this.measuredHeight,
                    this.backgroundColor);
    }

    /**
     * Draws what floats over the whole tree, such as an open dropdown list.
     */
    public void renderOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY)
    {
    }

    protected boolean isInBounds(double mouseX, double mouseY)
    {
        return mouseX >= this.x && mouseX < this.x + this.measuredWidth
                && mouseY >= this.y && mouseY < this.y + this.measuredHeight;
    }

    /**
     * A left click runs the click action of the view under the pointer; true when it was taken.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        if (button != 0 || this.visibility != 0 || this.clickListener == null || !this.enabled
                || !this.isInBounds(mouseX, mouseY))
            return false;
        this.clickListener.run();
        return true;
    }

    /**
     * Offers a click to an overlay first; true when an overlay took it.
     */
    public boolean overlayClicked(double mouseX, double mouseY)
    {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double amount)
    {
        return false;
    }

    public boolean keyPressed(int keyCode)
    {
        return false;
    }

    public boolean charTyped(char c)
    {
        return false;
    }

    /**
     * Drops the keyboard focus; a click then gives it to the field under the pointer.
     */
    public void clearFocus()
    {
    }
}
