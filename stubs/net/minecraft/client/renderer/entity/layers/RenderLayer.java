// Stand-in for a layer that a living entity renderer draws after its model, with the model's pose.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

public abstract class RenderLayer<T extends LivingEntity, M extends EntityModel<T>>
{
	private final LivingEntityRenderer<T, M> renderer;

	protected RenderLayer(LivingEntityRenderer<T, M> renderer)
	{
		this.renderer = renderer;
	}

	public M getParentModel()
	{
		return renderer.getModel();
	}

	public abstract void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount,
		float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
