/*
 * Checks an item against two classes from another mod, found by name on first use, so that its
 * melee weapons are told apart from its shields.
 */
package calnolor.mobends.compat;

/**
 * Evaluates whether an item is one of Spore's melee weapons.
 */
public final class SporeCompat
{
    private static boolean initialized = false;
    private static Class<?> weaponClass, shieldClass;

    private SporeCompat() { }

    public static boolean isMeleeWeapon(Object item)
    {
        if (!initialized)
        {
            // Set before the lookup, so the classes are only searched for once. A failed lookup of
            // either class leaves weaponClass null, which makes every later check false.
            initialized = true;

            try
            {
                weaponClass = Class.forName("com.Harbinger.Spore.Sitems.BaseWeapons.SporeToolsBaseItem");
                shieldClass = Class.forName("com.Harbinger.Spore.Sitems.InfectedShield");
            }
            catch (Throwable e)
            {
                weaponClass = null;
            }
        }

        // Shields are excluded even when they are instances of the weapon base class
        return weaponClass != null && weaponClass.isInstance(item) && !shieldClass.isInstance(item);
    }
}
