// Stand-in for the game client: one instance whose plain fields the host sets.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft
{
	private static final Minecraft INSTANCE = new Minecraft();

	public ClientLevel level;
	public LocalPlayer player;
	public GameRenderer gameRenderer;

	public static Minecraft getInstance()
	{
		return INSTANCE;
	}
}
