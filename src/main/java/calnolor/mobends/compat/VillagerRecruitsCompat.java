/*
 * Registers the recruit entity class with MoBends as a humanoid biped, but only when its mod is
 * loaded. It also looks up the class's setBiome method so that previews can give recruits a fixed
 * appearance. Until register has resolved that method, initializePreviewAppearance does nothing.
 */
package calnolor.mobends.compat;

import dev.architectury.platform.Platform;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.standard.client.renderer.entity.mutated.BipedRenderer;
import calnolor.mobends.standard.data.HumanoidMobData;
import calnolor.mobends.standard.mutators.HumanoidMobMutator;
import calnolor.mobends.standard.previewer.BipedPreviewer;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Compatibility with Villager Recruits: registers its recruit entities as bipeds.
 */
public final class VillagerRecruitsCompat
{
    private static final String MOD_ID = "recruits";
    private static final String ENTITY_CLASS = "com.talhanation.recruits.entities.AbstractRecruitEntity";
    private static final byte PLAINS_BIOME = 2;

    private static Method setBiomeMethod;

    private VillagerRecruitsCompat() {}

    /**
     * Gives a previewed recruit the plains biome appearance.
     */
    public static void initializePreviewAppearance(Entity entity)
    {
        // Entities that are not instances of the method's declaring class are ignored, so any
        // entity may be passed in.
        if (setBiomeMethod == null || !setBiomeMethod.getDeclaringClass().isInstance(entity)) return;
        try {
            setBiomeMethod.invoke(entity, PLAINS_BIOME);
        }
        catch (Exception ignored) {}
    }

    /**
     * Each step swallows its own failure. A missing setBiome only costs the preview appearance; a
     * failed registration leaves recruits unregistered.
     */
    public static void register(AddonAnimationRegistry registry, String[] animations, String[] alterableParts)
    {
        if (!Platform.isModLoaded(MOD_ID)) return;

        Class<LivingEntity> entityClass = ModCompatManager.livingEntityClass(ENTITY_CLASS);
        if (entityClass == null) return;

        try {
            // This lookup has its own try, so a failure here never blocks the registration below.
            setBiomeMethod = entityClass.getMethod("setBiome", byte.class);
        }
        catch (Exception ignored) {}

        try {
            registry.registerNewEntity("recruits:recruit", "entity.recruits.recruit", entityClass,
                    HumanoidMobData::new, HumanoidMobMutator::new,
                    new BipedRenderer(), new BipedPreviewer(),
                    animations, alterableParts);
            // Subclasses are covered only when registerNewEntity did not throw.
            ModCompatManager.coverSubclasses(entityClass);
        }
        catch (Throwable ignored) {}
    }
}
