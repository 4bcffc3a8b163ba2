/*
 * Static check for whether a living entity is animated: it asks the entity database for the
 * entity's data, which comes back null when nothing in the registry can animate it.
 */
package calnolor.mobends.core.util;

import calnolor.mobends.core.data.EntityDatabase;

import net.minecraft.world.entity.LivingEntity;

public final class BenderHelper
{
    private BenderHelper()
    {
    }

    /**
     * True when the entity is animated, that is registered in the entity registry.
     */
    public static boolean isEntityAnimated(LivingEntity entity)
    {
        return EntityDatabase.instance.get(entity) != null;
    }
}
