// Stand-in for the camera: position and rotation the host sets.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera
{
	public Vec3 position = new Vec3(0, 0, 0);
	public final Quaternionf rotation = new Quaternionf();

	public Vec3 getPosition()
	{
		return position;
	}

	public Quaternionf rotation()
	{
		return rotation;
	}
}
