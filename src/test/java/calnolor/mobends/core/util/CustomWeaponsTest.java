/*
 * Pins down the weapon-id normaliser: input is trimmed and lower-cased, a missing namespace
 * becomes minecraft, and blank input, spaces, extra colons or an empty path yield null.
 */
package calnolor.mobends.core.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CustomWeaponsTest
{
	@Test
	void normalizeTrimsLowerCasesAndNamespacesValidIdsOnly()
	{
		assertEquals("minecraft:stick", CustomWeapons.normalize("  Stick "));
		assertEquals("mymod:tools/great_blade", CustomWeapons.normalize("MyMod:Tools/Great_Blade"));
		assertNull(CustomWeapons.normalize("   "));
		assertNull(CustomWeapons.normalize("bad id"));
		assertNull(CustomWeapons.normalize("a:b:c"));
		assertNull(CustomWeapons.normalize("mymod:"));
	}
}
