/*
 * Biped data for zombies that also picks one of two arm animation sets from the entity's id, so
 * each zombie keeps the same set.
 */
package calnolor.mobends.standard.data;

import net.minecraft.world.entity.monster.Zombie;

public class ZombieDataBase<E extends Zombie> extends BipedEntityData<E>
{
    public ZombieDataBase(E entity)
    {
        super(entity);
    }

    /**
     * The zombie's arm set, 0 (lean) or 1 (stumbling), fixed by its id.
     */
    public int getAnimationSet()
    {
        return Math.floorMod(entity.getId(), 2);
    }
}
