/*
 * Static state for the entity being drawn. Before rendering, set stores the entity and, only when
 * its model is a humanoid one and its data is biped data, that model and a biped mutator for it;
 * otherwise both stay null. After rendering, clear resets all three fields.
 */
package calnolor.mobends.core.client;

import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.mutators.BipedMutator;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

/**
 * The entity being rendered, with the bent biped and the vanilla model drawing it (both null when
 * the entity is not an animated biped drawn by a humanoid model).
 */
public final class MoBendsRenderContext
{
    private static LivingEntity currentEntity;
    private static HumanoidModel<?> currentVanillaModel;
    private static BipedMutator currentBipedMutator;

    private MoBendsRenderContext()
    {
    }

    /** Called by the host before it renders the entity with its renderer's model. */
    public static void set(LivingEntity entity, EntityModel<?> model)
    {
        currentEntity = entity;
        currentVanillaModel = model instanceof HumanoidModel<?> humanoid && EntityDatabase.instance.get(entity) instanceof BipedEntityData ? humanoid : null;
        currentBipedMutator = currentVanillaModel == null ? null : BipedMutator.of(currentVanillaModel);
    }

    /** Called by the host after it rendered the entity. */
    public static void clear()
    {
        currentEntity = null;
        currentVanillaModel = null;
        currentBipedMutator = null;
    }

    @Nullable
    public static LivingEntity getCurrentEntity()
    {
        return currentEntity;
    }

    @Nullable
    public static HumanoidModel<?> getCurrentVanillaModel()
    {
        return currentVanillaModel;
    }

    @Nullable
    public static BipedMutator getCurrentBipedMutator()
    {
        return currentBipedMutator;
    }
}
