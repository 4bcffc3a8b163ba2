// Stand-in for the bamboo raft model, whose setupAnim poses its paddles (leftPaddle, rightPaddle) as the boat model does.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.vehicle.Boat;

public class RaftModel
{
	private final ModelPart leftPaddle = new ModelPart();
	private final ModelPart rightPaddle = new ModelPart();

	public void setupAnim(Boat boat, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
	{
		BoatModel.animatePaddle(boat, 0, leftPaddle, limbSwing);
		BoatModel.animatePaddle(boat, 1, rightPaddle, limbSwing);
	}
}
