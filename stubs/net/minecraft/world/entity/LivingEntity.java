// Stand-in for a living entity: rotations, hands, swing and flags are plain fields the host sets.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity
{
	public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
	public float attackAnim, oAttackAnim;
	public boolean swinging;
	public int swingTime;
	public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
	public HumanoidArm mainArm = HumanoidArm.RIGHT;
	public ItemStack mainHandItem = ItemStack.EMPTY, offhandItem = ItemStack.EMPTY;
	public InteractionHand usedItemHand;
	public int ticksUsingItem;
	public boolean autoSpinAttack, fallFlying, sleeping, climbable;
	public final WalkAnimationState walkAnimation = new WalkAnimationState();

	public void swing(InteractionHand hand)
	{
		// The limit is fixed at 3 here; the game uses half the swing duration, which effects
		// change, and a server also sends the swing out.
		if (!swinging || swingTime >= 3 || swingTime < 0)
		{
			swingTime = -1;
			swinging = true;
			swingingArm = hand;
		}
	}

	public float getAttackAnim(float partialTicks)
	{
		return Mth.lerp(partialTicks, oAttackAnim, attackAnim);
	}

	public HumanoidArm getMainArm()
	{
		return mainArm;
	}

	public ItemStack getItemInHand(InteractionHand hand)
	{
		return hand == InteractionHand.MAIN_HAND ? mainHandItem : offhandItem;
	}

	public ItemStack getMainHandItem()
	{
		return mainHandItem;
	}

	public ItemStack getOffhandItem()
	{
		return offhandItem;
	}

	public boolean isUsingItem()
	{
		return usedItemHand != null;
	}

	/**
	 * This is a plain field here; the game works it out from the ticks of use that remain.
	 */
	public int getTicksUsingItem()
	{
		return isUsingItem() ? ticksUsingItem : 0;
	}

	public InteractionHand getUsedItemHand()
	{
		return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand;
	}

	public ItemStack getUseItem()
	{
		return usedItemHand == null ? ItemStack.EMPTY : getItemInHand(usedItemHand);
	}

	public boolean isAutoSpinAttack()
	{
		return autoSpinAttack;
	}

	public boolean isFallFlying()
	{
		return fallFlying;
	}

	public boolean isSleeping()
	{
		return sleeping;
	}

	public boolean onClimbable()
	{
		return climbable;
	}
}
