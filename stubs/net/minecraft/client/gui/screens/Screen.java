// Stand-in for the game's screen: its size, set on init, and the input the game passes on.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen
{
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;

	protected Screen(Component title)
	{
		this.title = title;
	}

	public final void init(Minecraft minecraft, int width, int height)
	{
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		init();
	}

	protected void init() {}

	/** Draws the background; the world behind a screen is not drawn here, so it is plain dark. */
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
	{
		guiGraphics.fill(0, 0, width, height, 0xFF101114);
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button)
	{
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
	{
		return false;
	}

	/** Escape (GLFW key 256) closes the screen. */
	public boolean keyPressed(int keyCode, int scanCode, int modifiers)
	{
		if (keyCode != 256) return false;
		onClose();
		return true;
	}

	public boolean charTyped(char codePoint, int modifiers)
	{
		return false;
	}

	public void onClose()
	{
		minecraft.setScreen(null);
	}
}
