// Stand-in for the boat model, whose setupAnim poses its paddles (leftPaddle, rightPaddle) from the boat's rowing time.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatModel
{
	private final ModelPart leftPaddle = new ModelPart();
	private final ModelPart rightPaddle = new ModelPart();

	public void setupAnim(Boat boat, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
	{
		animatePaddle(boat, 0, leftPaddle, limbSwing);
		animatePaddle(boat, 1, rightPaddle, limbSwing);
	}

	/** The stroke dips the paddle between 60 and 15 degrees and sweeps it 45 degrees each way; the right one is mirrored. */
	static void animatePaddle(Boat boat, int side, ModelPart paddle, float partialTicks)
	{
		float time = boat.getRowingTime(side, partialTicks);
		paddle.xRot = Mth.lerp((Mth.sin(-time) + 1) / 2, -Mth.PI / 3, -Mth.PI / 12);
		paddle.yRot = Mth.lerp((Mth.sin(1 - time) + 1) / 2, -Mth.PI / 4, Mth.PI / 4);
		if (side == 1)
			paddle.yRot = Mth.PI - paddle.yRot;
	}
}
