// Stand-in for the game's font: every character is as wide as every other.
package net.minecraft.client.gui;

public class Font
{
	public final int lineHeight = 9;

	public int width(String text)
	{
		return text.length() * 6;
	}
}
