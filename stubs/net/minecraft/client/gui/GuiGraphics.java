// Stand-in for the game's GUI drawing: paints fills and text into an image that the host can save.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphics
{
	public final BufferedImage image;
	private final Graphics2D graphics;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final Deque<Rectangle> scissors = new ArrayDeque<>();

	public GuiGraphics(int width, int height)
	{
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
	}

	public int guiWidth()
	{
		return image.getWidth();
	}

	public int guiHeight()
	{
		return image.getHeight();
	}

	public Matrix3x2fStack pose()
	{
		return pose;
	}

	public void fill(int x1, int y1, int x2, int y2, int color)
	{
		Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
		Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
		graphics.setColor(new Color(color, true));
		// Only two transformed corners are kept, so a rotated pose fills an upright box, unlike
		// the game, which transforms the quad.
		graphics.fill(new Rectangle2D.Float(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y)));
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow)
	{
		if (dropShadow) draw(font, text, x + 1, y + 1, color & 0xFF000000 | (color & 0xFCFCFC) >> 2);
		draw(font, text, x, y, color);
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	/** Draws each character in its own fixed-width cell, with the baseline 8 pixels down. */
	private void draw(Font font, String text, int x, int y, int color)
	{
		graphics.setColor(new Color(color, true));
		// Text uses the AWT monospaced font scaled by the pose's x scale, not the game's font.
		graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10).deriveFont(10 * pose.m00));
		for (int i = 0, cellX = x; i < text.length(); cellX += font.width(text.substring(i, i + 1)), i++)
		{
			Vector2f at = pose.transformPosition(cellX, y + 8, new Vector2f());
			graphics.drawString(text.substring(i, i + 1), at.x, at.y);
		}
	}

	public void enableScissor(int x1, int y1, int x2, int y2)
	{
		Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
		scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
		graphics.setClip(scissors.peek());
	}

	public void disableScissor()
	{
		scissors.pop();
		graphics.setClip(scissors.peek());
	}
}
