/*
 * A static check for whether the mod that plays player animations on mobs is loaded, asked of the
 * platform by that mod's id.
 */
package calnolor.mobends.compat;

import calnolor.mobends.platform.Platform;

/**
 * Checks for the mods built on the player animation library.
 */
public final class PlayerAnimationLibCompat
{
    private PlayerAnimationLibCompat()
    {
    }

    /**
     * True when the mod that plays player animations, such as Better Combat's, on mobs is loaded.
     */
    public static boolean isMobAnimatorLoaded()
    {
        return Platform.INSTANCE.isModLoaded("mobplayeranimator");
    }
}
