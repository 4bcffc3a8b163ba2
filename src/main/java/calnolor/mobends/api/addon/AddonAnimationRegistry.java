/*
 * Maps entity classes to a function that builds their animation data. Registering a class wraps
 * the data maker and the controller maker into one creator, which gives each new data its own
 * controller; create walks up the entity's class chain and uses the first creator it finds.
 */
package calnolor.mobends.api.addon;

import calnolor.mobends.core.animation.controller.IAnimationController;
import calnolor.mobends.core.data.LivingEntityData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * The animated entity classes, each with how to make its data and controller. An entity uses the
 * entry of its own class or its nearest registered superclass.
 */
public class AddonAnimationRegistry
{
    public static final AddonAnimationRegistry instance = new AddonAnimationRegistry();

    private final Map<Class<?>, Function<LivingEntity, LivingEntityData<?>>> creators = new HashMap<>();

    public <E extends LivingEntity, D extends LivingEntityData<E>> void registerNewEntity(Class<E> entityClass,
            Function<E, D> dataCreator, Supplier<? extends IAnimationController<? super D>> controllerCreator)
    {
        creators.put(entityClass, entity ->
        {
            D data = dataCreator.apply(entityClass.cast(entity));
            IAnimationController<? super D> controller = controllerCreator.get();
            data.setController(() -> controller.perform(data));
            return data;
        });
    }

    /**
     * New data for the entity, or null when no class of it is registered.
     */
    @Nullable
    public LivingEntityData<?> create(LivingEntity entity)
    {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass())
        {
            Function<LivingEntity, LivingEntityData<?>> creator = creators.get(c);
            if (creator != null)
                return creator.apply(entity);
        }
        return null;
    }

    public void clear()
    {
        creators.clear();
    }
}
