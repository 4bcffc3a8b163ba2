// Stand-in for the game's living entity renderer: turns to the body's yaw, flips into model space, draws the model, then its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
{
	protected final M model;
	protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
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

	public final boolean addLayer(RenderLayer<T, M> layer)
	{
		return layers.add(layer);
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
		float limbSwing = entity.walkAnimation.position(partialTick), limbSwingAmount = entity.walkAnimation.speed(partialTick);
		model.setupAnim(entity, limbSwing, limbSwingAmount, entity.tickCount + partialTick, headYaw, headPitch);
		model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(texture)), packedLight, 0, -1);
		for (RenderLayer<T, M> layer : layers)
			layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, entity.tickCount + partialTick, headYaw, headPitch);
		poseStack.popPose();
	}
}
