/*
 * Settings for running beside another mod's attack animations. It checks whether that mod is
 * loaded by its id, and reads and writes two choices in the client config: which attack animations
 * show on the player and which show on mobs, where mobs only get the modes that keep limbs bent.
 */
package calnolor.mobends.compat;

import calnolor.mobends.core.configuration.CoreClientConfig;
import calnolor.mobends.platform.Platform;

/**
 * The settings for playing beside Better Combat: which animations show for its attacks, for the
 * player and for mobs, kept in the client config.
 */
public final class BetterCombatCompat
{
    public enum Animations
    {
        /** Better Combat's swings on the bent limbs. */
        BETTER_COMBAT_AND_MOBENDS,
        /** Better Combat's swings alone; the limbs stay straight while they play. */
        BETTER_COMBAT,
        /** The mod's own swings; Better Combat's are not shown. */
        MOBENDS
    }

    /**
     * The modes for mobs, whose limbs always stay bent.
     */
    public static final Animations[] MOB_ANIMATIONS = {Animations.BETTER_COMBAT_AND_MOBENDS, Animations.MOBENDS};

    private BetterCombatCompat()
    {
    }

    public static boolean isModLoaded()
    {
        return Platform.INSTANCE.isModLoaded("bettercombat");
    }

    public static Animations getAnimations()
    {
        return CoreClientConfig.getInstance().getBetterCombatAnimations();
    }

    public static void setAnimations(Animations animations)
    {
        CoreClientConfig.getInstance().setBetterCombatAnimations(animations);
    }

    public static Animations getMobAnimations()
    {
        return CoreClientConfig.getInstance().getMobBetterCombatAnimations();
    }

    public static void setMobAnimations(Animations animations)
    {
        CoreClientConfig.getInstance().setMobBetterCombatAnimations(animations);
    }
}
