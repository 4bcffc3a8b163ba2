/*
 * A text view drawn as a button with fixed padding. It fills a border and an inner box whose shade
 * shows whether it is disabled, hovered or neither, and centres its text inside, greyed out while
 * disabled. Nothing is drawn unless it is visible.
 */
package calnolor.mobends.core.client.gui.view;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A clickable box with its text centred; darker while disabled, lighter while hovered.
 */
public class Button extends TextView
{
    public Button(String text)
    {
        super(text);
        this.setPadding(6, 3, 6, 3);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility != 0) return;
        final int right = this.x + this.measuredWidth, bottom = this.y + this.measuredHeight;
        guiGraphics.fill(this.x, this.y, right, bottom, 0xFF3A3E50);
        guiGraphics.fill(this.x + 1, this.y + 1, right - 1, bottom - 1, !this.enabled ? 0xFF1C1E24
                : this.isInBounds(mouseX, mouseY) ? 0xFF363A48 : 0xFF252830);
        this.drawLine(guiGraphics, this.text, this.x + (this.measuredWidth - this.textWidth(this.text)) / 2,
                this.y + (this.measuredHeight - this.lineHeight() + 1) / 2, this.enabled ? this.textColor : 0xFF505468);
    }
}
