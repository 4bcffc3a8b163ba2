/*
 * Size settings a parent reads when it lays out a child: width and height (pixels, -1 to match the
 * parent, -2 to wrap), a weight for sharing spare room, and four margins.
 */
package calnolor.mobends.core.client.gui.view;

/**
 * How a child wants to be sized in its parent: a width and height in pixels, -1 to match the
 * parent or -2 to wrap the content, a weight for a share of the spare room along a linear layout,
 * and margins.
 */
public class LayoutParams
{
    final int width;
    final int height;
    final float weight;
    int leftMargin, topMargin, rightMargin, bottomMargin;

    public LayoutParams(int width, int height)
    {
        this(width, height, 0f);
    }

    public LayoutParams(int width, int height, float weight)
    {
        this.width = width;
        this.height = height;
        this.weight = weight;
    }

    public static LayoutParams matchParent()
    {
        return new LayoutParams(-1, -1);
    }

    public void setMargins(int left, int top, int right, int bottom)
    {
        this.leftMargin = left;
        this.topMargin = top;
        this.rightMargin = right;
        this.bottomMargin = bottom;
    }
}
