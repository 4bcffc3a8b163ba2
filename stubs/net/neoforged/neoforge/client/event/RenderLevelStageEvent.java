// Stand-in for NeoForge's event posted at each stage of the level's render.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event
{
	private final Stage stage;
	private final Camera camera;

	public RenderLevelStageEvent(Stage stage, Camera camera)
	{
		this.stage = stage;
		this.camera = camera;
	}

	public Stage getStage()
	{
		return stage;
	}

	public Camera getCamera()
	{
		return camera;
	}

	public enum Stage
	{
		AFTER_SKY, AFTER_ENTITIES, AFTER_PARTICLES
	}
}
