// Stand-in for NeoForge's events around the render of a living entity.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event
{
	private final T entity;
	private final LivingEntityRenderer<T, M> renderer;

	protected RenderLivingEvent(T entity, LivingEntityRenderer<T, M> renderer)
	{
		this.entity = entity;
		this.renderer = renderer;
	}

	public T getEntity()
	{
		return entity;
	}

	public LivingEntityRenderer<T, M> getRenderer()
	{
		return renderer;
	}

	/**
	 * Not cancellable here, unlike NeoForge's, and it carries no pose stack, buffers, light or
	 * partial tick.
	 */
	public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M>
	{
		public Pre(T entity, LivingEntityRenderer<T, M> renderer)
		{
			super(entity, renderer);
		}
	}

	public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M>
	{
		public Post(T entity, LivingEntityRenderer<T, M> renderer)
		{
			super(entity, renderer);
		}
	}
}
