// Stand-in for the game's held-item layer: places each held item through the model's hand and the game's offset from the arm,
// and draws it as one small box (standing for the item renderer) from the item atlas.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class ItemInHandLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M>
{
	private static final ResourceLocation ITEM_ATLAS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
	private static final ModelPart.Cube ITEM = new ModelPart.Cube(0, 0, -1, -1, -1, 2, 2, 2, 0, false, 16, 16);

	public ItemInHandLayer(LivingEntityRenderer<T, M> renderer)
	{
		super(renderer);
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount,
		float partialTick, float ageInTicks, float netHeadYaw, float headPitch)
	{
		boolean rightMain = entity.getMainArm() == HumanoidArm.RIGHT;
		for (HumanoidArm arm : List.of(HumanoidArm.RIGHT, HumanoidArm.LEFT))
		{
			ItemStack stack = (arm == HumanoidArm.RIGHT) == rightMain ? entity.getMainHandItem() : entity.getOffhandItem();
			if (stack.isEmpty())
				continue;
			poseStack.pushPose();
			getParentModel().translateToHand(arm, poseStack);
			poseStack.mulPose(new Quaternionf().rotationX(-Mth.HALF_PI).rotateY(Mth.PI));
			poseStack.translate((arm == HumanoidArm.LEFT ? -1 : 1) / 16F, 2 / 16F, -10 / 16F);
			ITEM.compile(poseStack.last(), buffer.getBuffer(RenderType.entityCutoutNoCull(ITEM_ATLAS)), packedLight, 0, -1);
			poseStack.popPose();
		}
	}
}
