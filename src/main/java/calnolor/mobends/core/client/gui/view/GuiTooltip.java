/*
 * Keeps one tooltip text in a static field: views set it while they draw, and render draws it as a
 * bordered box above and right of the pointer, kept on screen, then clears it.
 */
package calnolor.mobends.core.client.gui.view;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The tooltip of the current frame: views request it while they draw, the screen draws it last,
 * beside the pointer, and forgets it.
 */
public final class GuiTooltip
{
    @Nullable
    private static String requested;

    private GuiTooltip()
    {
    }

    public static void request(String text)
    {
        requested = text;
    }

    public static void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY)
    {
        if (requested == null) return;
        final int width = font.width(requested) + 8, height = font.lineHeight + 6;
        final int left = Math.max(0, Math.min(mouseX + 10, guiGraphics.guiWidth() - width));
        final int top = Math.max(0, mouseY - height - 2);
        guiGraphics.fill(left, top, left + width, top + height, 0xFF3A3E50);
        guiGraphics.fill(left + 1, top + 1, left + width - 1, top + height - 1, 0xF0100010);
        guiGraphics.drawString(font, requested, left + 4, top + 3, 0xFFE8ECF4, true);
        requested = null;
    }
}
