// Stand-in for the game's matrix stack: real JOML matrices for positions and normals.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack
{
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack()
	{
		poses.add(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void pushPose()
	{
		poses.addLast(new Pose(new Matrix4f(last().pose), new Matrix3f(last().normal)));
	}

	public void popPose()
	{
		poses.removeLast();
	}

	public Pose last()
	{
		return poses.getLast();
	}

	public void translate(double x, double y, double z)
	{
		last().pose.translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z)
	{
		last().pose.scale(x, y, z);
		// A uniform scale(2, 2, 2) halves this normal matrix; the game's stack leaves normals
		// unchanged for a uniform positive scale.
		last().normal.scale(Math.signum(x * y * z) / x, Math.signum(x * y * z) / y, Math.signum(x * y * z) / z);
	}

	public void mulPose(Quaternionf rotation)
	{
		last().pose.rotate(rotation);
		last().normal.rotate(rotation);
	}

	public static final class Pose
	{
		private final Matrix4f pose;
		private final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal)
		{
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose()
		{
			return pose;
		}

		public Matrix3f normal()
		{
			return normal;
		}
	}
}
