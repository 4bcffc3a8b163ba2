// Stand-in for NeoForge's event posted when an entity joins a level (the entity's own).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class EntityJoinLevelEvent extends Event
{
	private final Entity entity;

	public EntityJoinLevelEvent(Entity entity)
	{
		this.entity = entity;
	}

	public Entity getEntity()
	{
		return entity;
	}
}
