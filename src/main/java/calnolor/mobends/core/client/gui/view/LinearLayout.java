/*
 * Places its children in a row or a column. Sizes come in two passes: fixed and wrapped children
 * first, then the room left along the line split among weighted or match-parent children by share.
 * Gravity bits centre children across the line. Children draw first to last, while clicks, scrolls
 * and keys are offered from the last child back until one takes them.
 */
package calnolor.mobends.core.client.gui.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Lines its children up side by side (orientation 0) or one under another (orientation 1).
 * Children with a weight, or matching the parent along the line, share the room the others leave.
 * Gravity 16 centres the children vertically in a horizontal layout, gravity 1 horizontally in a
 * vertical one.
 */
public class LinearLayout extends View
{
    /**
     * Order here is drawing order; event dispatch walks it backwards so the child drawn last gets
     * input first.
     */
    protected final List<View> children = new ArrayList<>();
    private final boolean vertical;
    private int gravity;

    public LinearLayout(int orientation)
    {
        // Any orientation other than 1, not just 0, gives a horizontal layout.
        this.vertical = orientation == 1;
    }

    public void addView(View child, LayoutParams params)
    {
        child.setLayoutParams(params);
        this.children.add(child);
    }

    public void removeAllViews()
    {
        this.children.clear();
    }

    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }

    private float share(LayoutParams params)
    {
        // A positive weight is the share; otherwise a child matching the parent along the line
        // counts as share 1. For example, weights 2 and 1 plus one match-parent child give a total
        // of 4.
        return params.weight > 0 ? params.weight : (this.vertical ? params.height : params.width) == -1 ? 1 : 0;
    }

    /**
     * The width and height of each shown child within content of the given size: first the
     * children's own sizes, then the shares of the room left along the line.
     */
    private int[][] sizes(int width, int height)
    {
        final int[][] sizes = new int[this.children.size()][2];
        // Each measured child and its margins are subtracted from this, so it can go negative when
        // the children overflow. Only the positive remainder is shared out in the second pass.
        int free = this.vertical ? height : width;
        float shares = 0;
        for (int i = 0; i < sizes.length; i++)
        {
            final View child = this.children.get(i);
            final LayoutParams params = child.layoutParams;
            // Gone children keep a zero size but their slot stays, so indexes in the result still
            // match the children list.
            if (child.visibility == 8) continue;
            final int marginX = params.leftMargin + params.rightMargin;
            final int marginY = params.topMargin + params.bottomMargin;
            final boolean shared = this.share(params) > 0;
            shares += this.share(params);
            if (this.vertical)
            {
                sizes[i][0] = params.width >= 0 ? params.width
                        : params.width == -1 ? width - marginX : child.wrapWidth(width - marginX);
                // A shared child starts at its fixed height, or 0 for match-parent (-1), and gets
                // its share added later. It is never wrapped.
                sizes[i][1] = shared ? Math.max(0, params.height)
                        : params.height >= 0 ? params.height : child.wrapHeight(sizes[i][0]);
                free -= sizes[i][1] + marginY;
            }
            else
            {
                // Wrapped widths are capped by the room earlier children left, so a wide early
                // child squeezes later ones.
                sizes[i][0] = shared ? Math.max(0, params.width)
                        : params.width >= 0 ? params.width : child.wrapWidth(free - marginX);
                free -= sizes[i][0] + marginX;
            }
        }
        for (int i = 0; i < sizes.length; i++)
        {
            final View child = this.children.get(i);
            final LayoutParams params = child.layoutParams;
            if (child.visibility == 8) continue;
            // Shares are truncated per child. For example, 91 free pixels split 2:1 give 60 and
            // 30, leaving one pixel unused.
            if (free > 0 && this.share(params) > 0)
                sizes[i][this.vertical ? 1 : 0] += (int) (free * this.share(params) / shares);
            // In a row, heights wait until this pass because a wrapped height depends on the
            // child's final width.
            if (!this.vertical)
                sizes[i][1] = params.height >= 0 ? params.height
                        : params.height == -1 ? Math.max(0, height - params.topMargin - params.bottomMargin)
                        : child.wrapHeight(sizes[i][0]);
        }
        return sizes;
    }

    @Override
    protected int wrapWidth(int maxWidth)
    {
        final int inner = maxWidth - this.paddingLeft - this.paddingRight;
        int wrap = 0;
        for (final View child : this.children)
        {
            if (child.visibility == 8) continue;
            final LayoutParams params = child.layoutParams;
            final int margin = params.leftMargin + params.rightMargin;
            // A match-parent width adds only its margins, since it has nothing of its own to wrap
            // to.
            final int width = margin + (params.width >= 0 ? params.width
                    : params.width == -1 ? 0 : child.wrapWidth(inner - margin));
            wrap = this.vertical ? Math.max(wrap, width) : wrap + width;
        }
        // The result is never smaller than minimumWidth, even with no shown children.
        return Math.max(this.minimumWidth, wrap + this.paddingLeft + this.paddingRight);
    }

    @Override
    protected int wrapHeight(int width)
    {
        // Passing 0 as the height means that, in a column, the free room is never positive, so
        // shared children keep their base height (0 for match-parent). In a row, match-parent
        // heights collapse to 0.
        final int[][] sizes = this.sizes(width - this.paddingLeft - this.paddingRight, 0);
        int wrap = 0;
        for (int i = 0; i < sizes.length; i++)
        {
            final View child = this.children.get(i);
            if (child.visibility == 8) continue;
            final int height = sizes[i][1] + child.layoutParams.topMargin + child.layoutParams.bottomMargin;
            // Along the line heights add up; across it, the tallest child with its margins wins.
            wrap = this.vertical ? wrap + height : Math.max(wrap, height);
        }
        return wrap + this.paddingTop + this.paddingBottom;
    }

    @Override
    protected void onLayout()
    {
        final int width = this.measuredWidth - this.paddingLeft - this.paddingRight;
        final int height = this.measuredHeight - this.paddingTop - this.paddingBottom;
        final int[][] sizes = this.sizes(width, height);
        int left = this.x + this.paddingLeft;
        int top = this.y + this.paddingTop;
        for (int i = 0; i < sizes.length; i++)
        {
            final View child = this.children.get(i);
            final LayoutParams params = child.layoutParams;
            if (child.visibility == 8) continue;
            final int marginX = params.leftMargin + params.rightMargin;
            final int marginY = params.topMargin + params.bottomMargin;
            if (this.vertical)
            {
                // The centring offset goes negative when a child and its margins are wider than
                // the content, shifting the child left of the padding.
                final int centre = (this.gravity & 1) != 0 ? (width - sizes[i][0] - marginX) / 2 : 0;
                child.layout(left + centre + params.leftMargin, top + params.topMargin, sizes[i][0], sizes[i][1]);
                // The cursor advances past the child and both of its margins, so the next child's
                // top margin follows the previous bottom margin.
                top += sizes[i][1] + marginY;
            }
            else
            {
                // Only gravity bit 16 applies in a row and bit 1 in a column; any other bits are
                // ignored here.
                final int centre = (this.gravity & 16) != 0 ? (height - sizes[i][1] - marginY) / 2 : 0;
                child.layout(left + params.leftMargin, top + centre + params.topMargin, sizes[i][0], sizes[i][1]);
                left += sizes[i][0] + marginX;
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        // Any visibility other than 0 hides this view and all of its children together.
        if (this.visibility != 0) return;
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        for (final View child : this.children)
            child.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY)
    {
        if (this.visibility != 0) return;
        // Overlays are drawn in a separate pass from render, so an open list covers every sibling
        // drawn after its owner.
        for (final View child : this.children)
            child.renderOverlay(guiGraphics, mouseX, mouseY);
    }

    /**
     * Offers an event to the shown children, topmost first, until one takes it.
     */
    private boolean dispatch(Predicate<View> event)
    {
        if (this.visibility != 0) return false;
        // The walk goes from the last child to the first, so the topmost view wins and stops the
        // search. A hidden layout takes no event.
        for (int i = this.children.size() - 1; i >= 0; i--)
            if (event.test(this.children.get(i))) return true;
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        // Only when no child takes the click does it fall back to this view's own click handling.
        return this.dispatch(child -> child.mouseClicked(mouseX, mouseY, button))
                || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean overlayClicked(double mouseX, double mouseY)
    {
        // There is no fallback here: a layout has no overlay of its own, only what its children
        // show.
        return this.dispatch(child -> child.overlayClicked(mouseX, mouseY));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount)
    {
        return this.dispatch(child -> child.mouseScrolled(mouseX, mouseY, amount));
    }

    @Override
    public boolean keyPressed(int keyCode)
    {
        return this.dispatch(child -> child.keyPressed(keyCode));
    }

    @Override
    public boolean charTyped(char c)
    {
        return this.dispatch(child -> child.charTyped(c));
    }

    @Override
    public void clearFocus()
    {
        // Every child is cleared, hidden ones included, so no field stays focused after it is
        // hidden.
        this.children.forEach(View::clearFocus);
    }
}
