// Stand-in for the game's biped model: its parts in the biped layout (64x64 texture), the walking pose and the hand that holds items.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T>
{
	public final ModelPart head = part(0, 0, -4, -8, -4, 8, 8, 8, 0, false, 0, 0);
	public final ModelPart hat = part(32, 0, -4, -8, -4, 8, 8, 8, 0.5F, false, 0, 0);
	public final ModelPart body = part(16, 16, -4, 0, -2, 8, 12, 4, 0, false, 0, 0);
	public final ModelPart rightArm = part(40, 16, -3, -2, -2, 4, 12, 4, 0, false, -5, 2);
	public final ModelPart leftArm;
	public final ModelPart rightLeg = part(0, 16, -2, 0, -2, 4, 12, 4, 0, false, -1.9F, 12);
	public final ModelPart leftLeg;

	public HumanoidModel()
	{
		this(part(40, 16, -1, -2, -2, 4, 12, 4, 0, true, 5, 2), part(0, 16, -2, 0, -2, 4, 12, 4, 0, true, 1.9F, 12));
	}

	protected HumanoidModel(ModelPart leftArm, ModelPart leftLeg)
	{
		this.leftArm = leftArm;
		this.leftLeg = leftLeg;
	}

	protected static ModelPart part(int u, int v, float x, float y, float z, float w, float h, float d, float grow, boolean mirror, float px, float py)
	{
		return new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, w, h, d, grow, mirror, 64, 64)), px, py);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
	{
		for (ModelPart part : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg))
			part.resetPose();
		head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
		head.xRot = headPitch * Mth.DEG_TO_RAD;
		rightArm.xRot = Mth.cos(limbSwing * 0.6662F + Mth.PI) * limbSwingAmount;
		leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
		rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
		hat.copyFrom(head);
	}

	/** Moves the pose stack to the arm's pivot, from where the item layer places a held item. */
	public void translateToHand(HumanoidArm arm, PoseStack poseStack)
	{
		(arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
	}

	@Override
	protected Iterable<ModelPart> headParts()
	{
		return List.of(head);
	}

	@Override
	protected Iterable<ModelPart> bodyParts()
	{
		return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
	}
}
