// Stand-in for the game's living entity renderer: turns to the body's yaw, flips into model space and draws the model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
{
	protected final M model;
	private final ResourceLocation texture;

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, ResourceLocation texture)
	{
		super(context);
		this.model = model;
		this.texture = texture;
	}

	public M getModel()
	{
		return model;
	}

	@Override
	public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		poseStack.pushPose();
		float bodyYaw = Mth.lerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
		poseStack.mulPose(new Quaternionf().rotationY((180F - bodyYaw) * Mth.DEG_TO_RAD));
		poseStack.scale(-1F, -1F, 1F);
		poseStack.translate(0, -1.501F, 0);
		float headYaw = Mth.lerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - bodyYaw;
		float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.xRot);
		model.setupAnim(entity, entity.walkAnimation.position(partialTick), entity.walkAnimation.speed(partialTick),
			entity.tickCount + partialTick, headYaw, headPitch);
		model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(texture)), packedLight, 0, -1);
		poseStack.popPose();
	}
}
