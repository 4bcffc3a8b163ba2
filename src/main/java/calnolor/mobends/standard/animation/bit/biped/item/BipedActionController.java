package calnolor.mobends.standard.animation.bit.biped.item;

import calnolor.mobends.compat.SporeCompat;
import calnolor.mobends.core.util.CustomWeapons;
import calnolor.mobends.standard.AttackActionType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public class BipedActionController
{
    /**
     * The attack of an item by its kind (the config's custom weapons count as swords); items that
     * are no weapon or tool attack with the fists.
     */
    public static AttackActionType getItemAttackAction(Item item)
    {
        if (item instanceof MaceItem)
            return AttackActionType.MACE;
        if (item instanceof TridentItem || isRealSpear(item))
            return AttackActionType.STAB;
        if (item instanceof AxeItem)
            return AttackActionType.AXE;
        if (item instanceof SwordItem || SporeCompat.isMeleeWeapon(item)
                || CustomWeapons.isCustomWeapon(BuiltInRegistries.ITEM.getKey(item).toString()))
            return AttackActionType.SWORD;
        if (item instanceof DiggerItem)
            return AttackActionType.TOOL;
        return AttackActionType.FISTS;
    }

    /**
     * A spear, as opposed to a trident: thrusts with the swing instead of a charged throw.
     */
    public static boolean isRealSpear(Item item)
    {
        return BuiltInRegistries.ITEM.getKey(item).getPath().endsWith("spear");
    }
}
