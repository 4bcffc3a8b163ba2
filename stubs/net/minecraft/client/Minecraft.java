// Stand-in for the game client: one instance whose plain fields the host sets.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public class Minecraft
{
	private static final Minecraft INSTANCE = new Minecraft();

	public ClientLevel level;
	public LocalPlayer player;
	public GameRenderer gameRenderer;

	private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();

	public static Minecraft getInstance()
	{
		return INSTANCE;
	}

	public final RenderBuffers renderBuffers = new RenderBuffers();

	public RenderBuffers renderBuffers()
	{
		return renderBuffers;
	}

	public ReloadableResourceManager getResourceManager()
	{
		return resourceManager;
	}

	public final Font font = new Font();
	@Nullable
	public Screen screen;
	/** The window's size in GUI pixels, which the host sets. */
	public int guiScaledWidth = 427, guiScaledHeight = 240;
	private final Queue<Runnable> tasks = new ArrayDeque<>();

	public void setScreen(@Nullable Screen screen)
	{
		this.screen = screen;
		if (screen != null) screen.init(this, guiScaledWidth, guiScaledHeight);
	}

	/** Queues a task for the client thread; the host runs the queue with runAllTasks, as a frame would. */
	public void tell(Runnable task)
	{
		tasks.add(task);
	}

	public void runAllTasks()
	{
		for (Runnable task; (task = tasks.poll()) != null; ) task.run();
	}
}
