/*
 * Places every shown child at the top left of its padded content, one over another. Each child's
 * size comes from its layout params (fixed, match parent or wrap), and the wrapped height is that of
 * the tallest child with its margins. Subclasses can lay the children out shifted by a scroll.
 */
package calnolor.mobends.core.client.gui.view;

/**
 * Stacks its children on top of each other, each at the top left of the content.
 */
public class FrameLayout extends LinearLayout
{
    public FrameLayout()
    {
        super(1);
    }

    protected static int childWidth(View child, int width)
    {
        final LayoutParams params = child.layoutParams;
        final int margin = params.leftMargin + params.rightMargin;
        return params.width >= 0 ? params.width : params.width == -1 ? width - margin : child.wrapWidth(width - margin);
    }

    protected static int childHeight(View child, int width, int height)
    {
        final LayoutParams params = child.layoutParams;
        return params.height >= 0 ? params.height
                : params.height == -1 ? Math.max(0, height - params.topMargin - params.bottomMargin)
                : child.wrapHeight(width);
    }

    @Override
    protected int wrapHeight(int width)
    {
        final int inner = width - this.paddingLeft - this.paddingRight;
        int wrap = 0;
        for (final View child : this.children)
            if (child.visibility != 8)
                wrap = Math.max(wrap, childHeight(child, childWidth(child, inner), 0)
                        + child.layoutParams.topMargin + child.layoutParams.bottomMargin);
        return wrap + this.paddingTop + this.paddingBottom;
    }

    @Override
    protected void onLayout()
    {
        this.layoutChildren(0);
    }

    /**
     * Places every shown child at the content's top left, moved up by the given scroll.
     */
    protected void layoutChildren(int scroll)
    {
        final int width = this.measuredWidth - this.paddingLeft - this.paddingRight;
        final int height = this.measuredHeight - this.paddingTop - this.paddingBottom;
        for (final View child : this.children)
        {
            if (child.visibility == 8) continue;
            final int childWidth = childWidth(child, width);
            child.layout(this.x + this.paddingLeft + child.layoutParams.leftMargin,
                    this.y + this.paddingTop + child.layoutParams.topMargin - scroll,
                    childWidth, childHeight(child, childWidth, height));
        }
    }
}
