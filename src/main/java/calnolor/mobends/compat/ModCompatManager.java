/*
 * A static check for whether attack timing is kept per hand. It answers true when the mod that
 * times each hand's attacks on its own is loaded, asked of the platform by that mod's id.
 */
package calnolor.mobends.compat;

import calnolor.mobends.platform.Platform;

public final class ModCompatManager
{
    private ModCompatManager()
    {
    }

    /**
     * True when a loaded mod (Better Combat) times the attacks of each hand apart.
     */
    public static boolean tracksPerHandAttacks()
    {
        return Platform.INSTANCE.isModLoaded("bettercombat");
    }
}
