/*
 * A screen that holds the config panel and returns to the screen it was opened from when closed.
 * Before each render and each input event it lays the panel's root view out over the full screen,
 * then passes the drawing, clicks, scrolls, keys and typed characters to it, with overlays and
 * tooltips drawn on top and overlay clicks handled first.
 */
package calnolor.mobends.core.client.gui;

import calnolor.mobends.core.client.gui.view.GuiTooltip;
import calnolor.mobends.core.client.gui.view.View;
import calnolor.mobends.core.client.gui.widget.ConfigPanelWidget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The screen that shows the config panel over the whole window and passes the input on to it;
 * the panel's back returns to the screen it was opened from.
 */
public class GuiBendsMenu extends Screen
{
    private final Screen parent;
    final ConfigPanelWidget panel = new ConfigPanelWidget(this::onClose);

    private GuiBendsMenu(Screen parent)
    {
        super(Component.translatable("mobends.gui.title"));
        this.parent = parent;
    }

    public static GuiBendsMenu fromModList(Screen parent)
    {
        return new GuiBendsMenu(parent);
    }

    @Override
    protected void init()
    {
        this.panel.onShown();
    }

    /**
     * Lays the panel out for the current state, so input finds the views where they are drawn.
     */
    private View layout()
    {
        final View root = this.panel.getView();
        root.layout(0, 0, this.width, this.height);
        return root;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        final View root = this.layout();
        root.render(guiGraphics, mouseX, mouseY, partialTick);
        root.renderOverlay(guiGraphics, mouseX, mouseY);
        GuiTooltip.render(guiGraphics, this.font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        final View root = this.layout();
        if (root.overlayClicked(mouseX, mouseY)) return true;
        root.clearFocus();
        return root.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        return this.layout().mouseScrolled(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers)
    {
        return this.layout().keyPressed(keyCode) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers)
    {
        return this.layout().charTyped(codePoint);
    }

    @Override
    public void onClose()
    {
        this.minecraft.setScreen(this.parent);
    }
}
