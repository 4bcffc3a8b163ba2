/*
 * A one-line text input on top of TextView. A click focuses it; printable characters are appended
 * and backspace removes the last one, each edit reported to a listener, and enter runs the submit
 * listener. It draws a bordered box, a grey hint when empty and unfocused, an underscore cursor when
 * focused, and drops characters from the front so the end of long text stays visible.
 */
package calnolor.mobends.core.client.gui.view;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A one-line text entry: a click focuses it, typing appends, backspace deletes the last character
 * (each reported to the change listener) and enter submits. The hint shows while it is empty and
 * unfocused.
 */
public class TextField extends TextView
{
    private static final int KEY_ENTER = 257, KEY_BACKSPACE = 259, KEY_KP_ENTER = 335;

    private final String hint;
    @Nullable
    private Consumer<String> textChangedListener;
    @Nullable
    private Runnable submitListener;
    private boolean focused;

    public TextField(String hint)
    {
        super("");
        this.hint = hint;
        this.setPadding(4, 0, 4, 0);
    }

    public void setOnTextChangedListener(Consumer<String> listener)
    {
        this.textChangedListener = listener;
    }

    public void setOnSubmitListener(Runnable listener)
    {
        this.submitListener = listener;
    }

    public void requestFocus()
    {
        this.focused = true;
    }

    @Override
    public void clearFocus()
    {
        this.focused = false;
    }

    private void edit(String text)
    {
        this.text = text;
        if (this.textChangedListener != null) this.textChangedListener.accept(text);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        if (this.visibility != 0 || !this.isInBounds(mouseX, mouseY)) return false;
        this.focused = true;
        return true;
    }

    @Override
    public boolean charTyped(char c)
    {
        if (!this.focused || c < ' ' || c == 127) return false;
        this.edit(this.text + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode)
    {
        if (!this.focused) return false;
        if (keyCode == KEY_BACKSPACE)
        {
            if (!this.text.isEmpty()) this.edit(this.text.substring(0, this.text.length() - 1));
            return true;
        }
        if ((keyCode == KEY_ENTER || keyCode == KEY_KP_ENTER) && this.submitListener != null)
        {
            this.submitListener.run();
            return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.visibility != 0) return;
        final int right = this.x + this.measuredWidth, bottom = this.y + this.measuredHeight;
        guiGraphics.fill(this.x, this.y, right, bottom, this.focused ? 0xFFFF8C42 : 0xFF2A2E3C);
        guiGraphics.fill(this.x + 1, this.y + 1, right - 1, bottom - 1, 0xFF0E1014);
        final boolean hinted = this.text.isEmpty() && !this.focused;
        String shown = hinted ? this.hint : this.text + (this.focused ? "_" : "");
        // Long text shows its end, where typing goes on.
        while (shown.length() > 1 && this.textWidth(shown) > this.measuredWidth - this.paddingLeft - this.paddingRight)
            shown = shown.substring(1);
        this.drawLine(guiGraphics, shown, this.x + this.paddingLeft,
                this.y + (this.measuredHeight - this.lineHeight() + 1) / 2, hinted ? 0xFF606478 : this.textColor);
    }
}
