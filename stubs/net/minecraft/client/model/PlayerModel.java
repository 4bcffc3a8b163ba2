// Stand-in for the player model: the biped with the player's left limbs and the outer layer over body and limbs; it places the hand itself.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T>
{
	public final ModelPart jacket = part(16, 32, -4, 0, -2, 8, 12, 4, 0.25F, false, 0, 0);
	public final ModelPart rightSleeve = part(40, 32, -3, -2, -2, 4, 12, 4, 0.25F, false, -5, 2);
	public final ModelPart leftSleeve = part(48, 48, -1, -2, -2, 4, 12, 4, 0.25F, false, 5, 2);
	public final ModelPart rightPants = part(0, 32, -2, 0, -2, 4, 12, 4, 0.25F, false, -1.9F, 12);
	public final ModelPart leftPants = part(0, 48, -2, 0, -2, 4, 12, 4, 0.25F, false, 1.9F, 12);

	public PlayerModel()
	{
		super(part(32, 48, -1, -2, -2, 4, 12, 4, 0, false, 5, 2), part(16, 48, -2, 0, -2, 4, 12, 4, 0, false, 1.9F, 12));
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
	{
		super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		jacket.copyFrom(body);
		rightSleeve.copyFrom(rightArm);
		leftSleeve.copyFrom(leftArm);
		rightPants.copyFrom(rightLeg);
		leftPants.copyFrom(leftLeg);
	}

	/** The game's override (it moves a slim arm's pivot); wide arms as the biped's. */
	@Override
	public void translateToHand(HumanoidArm arm, PoseStack poseStack)
	{
		super.translateToHand(arm, poseStack);
	}

	@Override
	protected Iterable<ModelPart> bodyParts()
	{
		List<ModelPart> parts = new ArrayList<>(List.of(leftPants, rightPants, leftSleeve, rightSleeve, jacket));
		super.bodyParts().forEach(parts::add);
		return parts;
	}
}
