/*
 * Draws text wrapped at spaces to its width, optionally capped at a number of lines. The font is
 * scaled by the text size over a base of 12, bold is drawn as the line twice one pixel apart, and
 * gravity bit 1 centres each line. Its wrapped size comes from the text width and the line count.
 */
package calnolor.mobends.core.client.gui.view;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Text broken at spaces into lines that fit its width, at most maxLines of them when that is set.
 * A text size of 12 draws the font at its own size; gravity 1 centres each line.
 */
public class TextView extends View
{
    private static final float BASE_TEXT_SIZE = 12f;

    protected String text;
    protected int textColor = 0xFFE8ECF4;
    private float textSize = BASE_TEXT_SIZE;
    private boolean bold;
    private int maxLines;
    private int gravity;

    public TextView(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setTextColor(int color)
    {
        this.textColor = color;
    }

    public void setTextSize(float size)
    {
        this.textSize = size;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setMaxLines(int maxLines)
    {
        this.maxLines = maxLines;
    }

    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }

    protected static Font font()
    {
        return Minecraft.getInstance().font;
    }

    protected int textWidth(String line)
    {
        return (int) Math.ceil(font().width(line) * this.textSize / BASE_TEXT_SIZE) + (this.bold ? 1 : 0);
    }

    protected int lineHeight()
    {
        return (int) Math.ceil(font().lineHeight * this.textSize / BASE_TEXT_SIZE);
    }

    private List<String> lines(int width)
    {
        final List<String> lines = new ArrayList<>();
        String line = "";
        for (final String word : this.text.split(" "))
        {
            final String joined = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && this.textWidth(joined) > width)
            {
                lines.add(line);
                line = word;
            }
            else line = joined;
        }
        lines.add(line);
        return this.maxLines > 0 && lines.size() > this.maxLines ? lines.subList(0, this.maxLines) : lines;
    }

    @Override
    protected int wrapWidth(int maxWidth)
    {
        return Math.max(this.minimumWidth,
                Math.min(maxWidth, this.textWidth(this.text) + this.paddingLeft + this.paddingRight));
    }

    @Override
    protected int wrapHeight(int width)
    {
        return this.lines(width - this.paddingLeft - this.paddingRight).size() * this.lineHeight()
                + this.paddingTop + this.paddingBottom;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility != 0) return;
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        final int width = this.measuredWidth - this.paddingLeft - this.paddingRight;
        int top = this.y + this.paddingTop;
        for (final String line : this.lines(width))
        {
            final int left = this.x + this.paddingLeft
                    + ((this.gravity & 1) != 0 ? (width - this.textWidth(line)) / 2 : 0);
            this.drawLine(guiGraphics, line, left, top, this.textColor);
            top += this.lineHeight();
        }
    }

    /**
     * Draws one line at this view's text size, twice one pixel apart when bold.
     */
    protected void drawLine(GuiGraphics guiGraphics, String line, int left, int top, int color)
    {
        final float scale = this.textSize / BASE_TEXT_SIZE;
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(left, top);
        guiGraphics.pose().scale(scale, scale);
        guiGraphics.drawString(font(), line, 0, 0, color, false);
        if (this.bold) guiGraphics.drawString(font(), line, 1, 0, color, false);
        guiGraphics.pose().popMatrix();
    }
}
