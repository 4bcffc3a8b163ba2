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
