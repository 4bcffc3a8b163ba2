/*
 * Resolves an id to the concrete runtime class of the object its registered type creates, by
 * building one instance in the current field_1687 world and caching the class per id. The player
 * id is answered directly as class_742 and never touches the cache. Every other answer, including
 * null, is stored in CLASSES as an Optional, so later calls for that id skip instantiation.
 */
package calnolor.mobends.core.vanilla;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_7923;

public final class EntityClasses {

    private static final class_2960 PLAYER = class_2960.method_60656("player");
    /**
     * A present empty Optional marks an id already tried that yielded no class, while a missing
     * key means the id has not been tried yet.
     */
    private static final Map<class_2960, Optional<Class<? extends class_1297>>> CLASSES = new HashMap<>();

    private EntityClasses() {
    }

    /** Maps an entity type id to the entity class it materializes as. */
    @Nullable
    public static Class<? extends class_1297> of(class_2960 id)
    {
        if (PLAYER.equals(id))
        {
            return class_742.class;
        }

        @Nullable Optional<Class<? extends class_1297>> clazz = CLASSES.get(id);

        if (clazz != null)
        {
            return clazz.orElse(null);
        }

        @Nullable class_1937 level = class_310.method_1551().field_1687;

        // With no world nothing can be built, so null is returned without caching and a later call
        // retries.
        if (level == null)
        {
            return null;
        }

        @Nullable Class<? extends class_1297> result = null;
        // An id with no registered type skips instantiation and is cached as empty below.
        @Nullable Optional<class_1299<?>> entityType = class_7923.field_41177.method_17966(id);

        if (entityType.isPresent())
        {
            try
            {
                @Nullable class_1297 entity = entityType.get().method_5883(level);
                result = entity == null ? null : entity.getClass();
            }
            catch (RuntimeException | LinkageError ignore)
            {
                //Entity types that fail to instantiate are cached as unknown.
                result = null;
            }
        }

        // Caching happens only after a world existed, so a null result here is permanent for this
        // id.
        CLASSES.put(id, Optional.ofNullable(result));

        return result;
    }
}
