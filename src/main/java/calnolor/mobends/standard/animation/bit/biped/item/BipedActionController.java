/*
 * Sorts an item into an attack kind by its class (mace, trident, axe, sword, digging tool), by a
 * registry path ending in "spear", or by another mod's or the config's weapon lists. Plays the
 * matching action bit on one layer for the attacking arm: fists punch only for a few ticks after
 * the attack, and swords clear the layer.
 */
package calnolor.mobends.standard.animation.bit.biped.item;

import calnolor.mobends.compat.SporeCompat;
import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.util.CustomWeapons;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.AttackArms;
import calnolor.mobends.standard.animation.bit.player.PunchAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Plays the action of the item in the attacking hand: a punch with that arm for the fists, or the
 * axe, mace, stab or tool action, kept playing while the item is held so that it follows its own
 * attacks; swords have none.
 */
public class BipedActionController extends AnimationBit<BipedEntityData<?>>
{
    /** Ticks a punch holds after the attack. */
    public static final float PUNCH_TICKS = 6F;

    /** Indexed by the punching arm's ordinal. */
    private final PunchAnimationBit[] punches = {new PunchAnimationBit(HumanoidArm.LEFT), new PunchAnimationBit(HumanoidArm.RIGHT)};
    private final AxeAction axe = new AxeAction();
    private final MaceAction mace = new MaceAction();
    private final StabAction stab = new StabAction();
    private final ToolAction tool = new ToolAction();
    private final HardAnimationLayer<BipedEntityData<?>> layer = new HardAnimationLayer<>();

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

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm arm = AttackArms.attackingArm(data, entity);
        AnimationBit<BipedEntityData<?>> action = switch (getItemAttackAction(entity.getItemInHand(AttackArms.handOf(entity, arm)).getItem()))
        {
            case FISTS -> AttackArms.ticksAfterAttack(data, entity, arm) < PUNCH_TICKS ? punches[arm.ordinal()] : null;
            case AXE -> axe;
            case MACE -> mace;
            case STAB -> stab;
            case TOOL -> tool;
            default -> null;
        };
        if (action == null)
            layer.clearAnimation();
        else
            layer.playOrContinueBit(action, data);
        layer.perform(data);
    }
}
