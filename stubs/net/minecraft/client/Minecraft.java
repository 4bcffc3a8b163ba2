// Stand-in for the game client: one instance whose plain fields the host sets.
package net.minecraft.client;

public class Minecraft
{
	private static final Minecraft INSTANCE = new Minecraft();

	public static Minecraft getInstance()
	{
		return INSTANCE;
	}
}
