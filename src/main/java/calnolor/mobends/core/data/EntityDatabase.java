/*
 * Keeps the animation data of living entities in a map by entity id. A lookup builds the data from
 * the addon registry when it is missing or belongs to another entity with that id, and gives null
 * for unregistered classes. Each frame the data of removed entities is dropped and the rest updated,
 * over a copy since an update may add entries.
 */
package calnolor.mobends.core.data;

import calnolor.mobends.api.addon.AddonAnimationRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * The animation data of each animated entity, by entity id, created on first use from
 * {@link AddonAnimationRegistry#instance}.
 */
public class EntityDatabase
{
    public static final EntityDatabase instance = new EntityDatabase();

    private final Map<Integer, LivingEntityData<?>> entries = new HashMap<>();

    /**
     * The entity's data, or null when its class is not registered.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends LivingEntity> LivingEntityData<E> get(E entity)
    {
        LivingEntityData<?> data = entries.get(entity.getId());
        if (data == null || data.getEntity() != entity)
        {
            data = AddonAnimationRegistry.instance.create(entity);
            if (data == null)
                return null;
            entries.put(entity.getId(), data);
        }
        return (LivingEntityData<E>) data;
    }

    public Collection<LivingEntityData<?>> values()
    {
        return entries.values();
    }

    /**
     * Drops the data of removed entities and updates the rest for this frame.
     */
    public void updateAll()
    {
        entries.values().removeIf(data -> data.getEntity().isRemoved());
        // A copy, as an update may create the data of another entity.
        List.copyOf(entries.values()).forEach(LivingEntityData::update);
    }

    /** Drops all data, so that it is built again from the registry. */
    public void clear()
    {
        entries.clear();
    }
}
