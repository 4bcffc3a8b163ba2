/*
 * A button that shows its label with a caret; a click opens its option list, drawn as an overlay
 * below the box, or above it when the screen has no room below. The hovered option's description
 * goes to the tooltip. The next overlay click closes the list and, if it lands on an option, selects
 * it and passes its index to the listener.
 */
package calnolor.mobends.core.client.gui.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A box showing its label; a click opens the list of options below it (above it when the screen
 * ends first), over everything else. The
 * pointer on an option shows its description; a click on one picks it and tells the listener its
 * index, and any click closes the list.
 */
public class DropDown extends TextView
{
    private static final int OPTION_HEIGHT = 14;

    private final List<String> names = new ArrayList<>();
    private final List<String> descriptions = new ArrayList<>();
    private int selectedIndex = -1;
    private boolean open;
    int listTop;
    @Nullable
    private IntConsumer selectionListener;

    public DropDown(String label)
    {
        super(label);
        this.setPadding(5, 0, 15, 0);
        this.clickListener = () ->
        {
            this.open = true;
            this.listTop = this.y + this.measuredHeight;
        };
    }

    public void addOption(String name, String description)
    {
        this.names.add(name);
        this.descriptions.add(description);
    }

    public void setLabel(String label)
    {
        this.setText(label);
    }

    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
    }

    public void setOnSelectionChanged(IntConsumer listener)
    {
        this.selectionListener = listener;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility != 0) return;
        final int right = this.x + this.measuredWidth, bottom = this.y + this.measuredHeight;
        guiGraphics.fill(this.x, this.y, right, bottom, this.open ? 0xFFFF8C42 : 0xFF3A3E50);
        guiGraphics.fill(this.x + 1, this.y + 1, right - 1, bottom - 1,
                this.isInBounds(mouseX, mouseY) ? 0xFF363A48 : 0xFF252830);
        final int top = this.y + (this.measuredHeight - this.lineHeight() + 1) / 2;
        this.drawLine(guiGraphics, this.text, this.x + this.paddingLeft, top, this.textColor);
        this.drawLine(guiGraphics, this.open ? "^" : "v", right - 10, top, 0xFF9098B0);
    }

    /**
     * The index of the option under the pointer, or -1.
     */
    private int optionAt(double mouseX, double mouseY)
    {
        final int index = (int) Math.floor((mouseY - this.listTop) / OPTION_HEIGHT);
        return mouseX >= this.x && mouseX < this.x + this.measuredWidth && index >= 0 && index < this.names.size()
                ? index : -1;
    }

    @Override
    public void renderOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY)
    {
        if (!this.open) return;
        final int height = this.names.size() * OPTION_HEIGHT + 1;
        final int top = this.listTop = this.y + this.measuredHeight + height > guiGraphics.guiHeight()
                && this.y >= height ? this.y - height : this.y + this.measuredHeight;
        final int hovered = this.optionAt(mouseX, mouseY);
        guiGraphics.fill(this.x, top, this.x + this.measuredWidth, top + height, 0xFF3A3E50);
        for (int i = 0; i < this.names.size(); i++)
        {
            final int optionTop = top + i * OPTION_HEIGHT;
            guiGraphics.fill(this.x + 1, optionTop + 1, this.x + this.measuredWidth - 1, optionTop + OPTION_HEIGHT,
                    i == hovered ? 0xFF363A48 : 0xFF1C1E24);
            this.drawLine(guiGraphics, this.names.get(i), this.x + this.paddingLeft, optionTop + 3,
                    i == this.selectedIndex ? 0xFFFF8C42 : this.textColor);
        }
        if (hovered >= 0) GuiTooltip.request(this.descriptions.get(hovered));
    }

    @Override
    public boolean overlayClicked(double mouseX, double mouseY)
    {
        if (!this.open) return false;
        this.open = false;
        final int index = this.optionAt(mouseX, mouseY);
        if (index >= 0)
        {
            this.selectedIndex = index;
            if (this.selectionListener != null) this.selectionListener.accept(index);
        }
        return true;
    }
}
