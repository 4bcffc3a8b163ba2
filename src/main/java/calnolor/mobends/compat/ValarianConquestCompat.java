/*
 * Registers four Valarian Conquest entities as MoBends humanoid mobs when that mod is loaded.
 * While a soldier's spear-holding animation runs, it hands the upper body back to the vanilla
 * model. register also looks up the soldier's animation field by reflection, and applyPose depends
 * on it: without the field it does nothing.
 */
package calnolor.mobends.compat;

import dev.architectury.platform.Platform;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.standard.client.renderer.entity.mutated.BipedRenderer;
import calnolor.mobends.standard.data.HumanoidMobData;
import calnolor.mobends.standard.mutators.BipedMutator;
import calnolor.mobends.standard.mutators.HumanoidMobMutator;
import calnolor.mobends.standard.previewer.BipedPreviewer;

import java.lang.reflect.Field;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.LivingEntity;

public final class ValarianConquestCompat
{

    private static final String MOD_ID = "valarian_conquest";
    private static final String ENTITY_PACKAGE = "net.mcreator.valarian_conquest.entity.";

    /**
     * The SoldierEntity's `animationState0`, used as the spear-holding
     * animation.
     */
    private static Field holdSpearAnimationField;

    private ValarianConquestCompat() {}

    public static void register(AddonAnimationRegistry registry, String[] animations, String[] alterableParts)
    {
        if (!Platform.isModLoaded(MOD_ID)) return;

        // Each entity class is resolved by name from the mod's package, and a missing one is
        // skipped.
        for (String[] entity : ENTITIES)
        {
            final Class<LivingEntity> entityClass = ModCompatManager.livingEntityClass(ENTITY_PACKAGE + entity[0]);
            if (entityClass == null) continue;
            try
            {
                // For "soldier" the id is valarian_conquest:soldier and the name key is
                // entity.valarian_conquest.soldier.
                registry.registerNewEntity(MOD_ID + ":" + entity[1], "entity." + MOD_ID + "." + entity[1],
                        entityClass, HumanoidMobData::new, HumanoidMobMutator::new,
                        new BipedRenderer(), new BipedPreviewer(),
                        animations, alterableParts);
            } catch (Throwable e)
            {
                // A failed registration must not stop the remaining entities.
            }
        }

        try
        {
            holdSpearAnimationField = Class.forName(ENTITY_PACKAGE + "SoldierEntity").getField("animationState0");
        } catch (Throwable e)
        {
            holdSpearAnimationField = null;
        }
    }

    /**
     * While the soldier's spear-holding animation runs, the upper body is
     * taken from the vanilla model.
     */
    public static void applyPose(LivingEntity entity, BipedMutator<?, ?, ?> mutator, HumanoidModel<?> vanillaModel)
    {
        if (holdSpearAnimationField == null || mutator == null || vanillaModel == null) return;
        // Only soldier instances carry the field; the other registered entities are left alone.
        if (!holdSpearAnimationField.getDeclaringClass().isInstance(entity)) return;
        try
        {
            // Checked every frame; while the animation isn't started, MoBends keeps the upper
            // body.
            if (((AnimationState) holdSpearAnimationField.get(entity)).isStarted())
            {
                mutator.adoptUpperBodyFromVanillaModel(vanillaModel, false, false, true);
            }
        } catch (Throwable e)
        {
            // Disable the lookup after the first failure.
            holdSpearAnimationField = null;
        }
    }

    /**
     * Each pair is a class's simple name within ENTITY_PACKAGE and the id suffix used to register
     * it.
     */
    private static final String[][] ENTITIES = new String[][]{
            {"SoldierEntity", "soldier"},
            {"ArcherEntity", "archer"},
            {"MaleCitizenEntity", "male_citizen"},
            {"FemaleCitizenEntity", "female_citizen"}
    };

}
