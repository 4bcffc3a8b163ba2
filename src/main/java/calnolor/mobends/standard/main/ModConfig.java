/*
 * Static boolean flags, all on by default, for mob whirl slashes, zombie punches and the mace
 * shockwave ring.
 */
package calnolor.mobends.standard.main;

/**
 * The config flags that the animations and renderers read.
 */
public final class ModConfig
{
    /** Mobs may add the whirl slash to their slash cycle. */
    public static boolean mobsCanSpin = true;
    /** Zombies punch when they attack with an empty hand. */
    public static boolean zombieFistAttacks = true;
    /** A mace slam draws a shockwave ring on the ground. */
    public static boolean showMaceShockwave = true;

    private ModConfig() {}
}
