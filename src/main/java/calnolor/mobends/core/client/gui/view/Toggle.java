/*
 * An on/off switch: a track centred in its bounds with a square knob at the left when off and the
 * right when on, coloured by its checked and enabled state. Its click action flips the value and
 * tells the listener; setChecked changes the value without telling it.
 */
package calnolor.mobends.core.client.gui.view;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * An on/off switch: a track with a knob at its right end while checked. A click toggles it and
 * tells the listener; setChecked only shows a value.
 */
public class Toggle extends View
{
    private boolean checked;
    private int toggleWidth = 24, toggleHeight = 12;
    @Nullable
    private Consumer<Boolean> checkedChangeListener;

    public Toggle(boolean checked)
    {
        this.checked = checked;
        this.clickListener = this::toggle;
    }

    public void setToggleSize(int width, int height)
    {
        this.toggleWidth = width;
        this.toggleHeight = height;
    }

    public void setOnCheckedChangeListener(Consumer<Boolean> listener)
    {
        this.checkedChangeListener = listener;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public void toggle()
    {
        this.checked = !this.checked;
        if (this.checkedChangeListener != null) this.checkedChangeListener.accept(this.checked);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility != 0) return;
        final int left = this.x + (this.measuredWidth - this.toggleWidth) / 2;
        final int top = this.y + (this.measuredHeight - this.toggleHeight) / 2;
        guiGraphics.fill(left, top, left + this.toggleWidth, top + this.toggleHeight, this.checked
                ? (this.enabled ? 0xFFFF8C42 : 0xFF5A4030) : (this.enabled ? 0xFF3A3E50 : 0xFF25272F));
        final int knob = this.toggleHeight - 4;
        final int knobLeft = this.checked ? left + this.toggleWidth - 2 - knob : left + 2;
        guiGraphics.fill(knobLeft, top + 2, knobLeft + knob, top + 2 + knob, this.enabled ? 0xFFE8ECF4 : 0xFF606478);
    }
}
