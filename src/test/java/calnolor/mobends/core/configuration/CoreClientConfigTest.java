/*
 * Round-trips CoreClientConfig through a temporary directory. Options, the Better Combat mode for
 * mobs and custom weapons are saved when they change and read back by load. A broken or empty file
 * yields the defaults, and hand-written weapon ids count only in their normalised form.
 */
package calnolor.mobends.core.configuration;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.MoBends;
import calnolor.mobends.compat.BetterCombatCompat.Animations;
import calnolor.mobends.core.util.CustomWeapons;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.main.ConfigOptions;
import calnolor.mobends.standard.main.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreClientConfigTest
{
	@TempDir
	Path dir;
	private final CoreClientConfig config = CoreClientConfig.getInstance();

	@Test
	void valuesComeBackOnLoadAndABrokenFileGivesTheDefaults() throws IOException
	{
		config.load(dir);
		// Setting the option through its ConfigOptions entry saves it, as the reload below shows.
		ConfigOptions.all().stream().filter(option -> option.getKey().equals("showMaceShockwave")).findFirst().orElseThrow().set(false);
		config.setMobBetterCombatAnimations(Animations.MOBENDS);
		config.addCustomWeapon("mymod:blade");
		// Removing an id that was never added reports false.
		assertFalse(config.removeCustomWeapon("mymod:other"));
		// The value is overwritten in memory so that the reload can get false only from the file.
		ModConfig.showMaceShockwave = true;

		config.load(dir);
		assertFalse(ModConfig.showMaceShockwave);
		assertEquals(Animations.MOBENDS, config.getMobBetterCombatAnimations());
		assertEquals(List.of("mymod:blade"), config.getCustomWeapons());

		// Unparseable JSON gives every default: the shockwave on, both animation sets, and no
		// weapons.
		Files.writeString(dir.resolve("mobends-client.json"), "{ broken");
		config.load(dir);
		assertTrue(ModConfig.showMaceShockwave);
		assertEquals(Animations.BETTER_COMBAT_AND_MOBENDS, config.getMobBetterCombatAnimations());
		assertEquals(List.of(), config.getCustomWeapons());
	}

	@Test
	void theModStartsOnTheClientWithTheDefaultsFromAnEmptyFile() throws IOException
	{
		FMLPaths.loadAbsolutePaths(dir);
		FMLEnvironment.dist = Dist.CLIENT;
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/mobends-client.json"), "");
		// The value is set to false first, so the true after init proves the empty file was read
		// as defaults.
		ModConfig.showMaceShockwave = false;
		MoBends.init();
		assertTrue(ModConfig.showMaceShockwave);
	}

	@Test
	void handEditedWeaponsCountByTheirNormalisedId() throws IOException
	{
		Files.writeString(dir.resolve("mobends-client.json"), "{\"customWeapons\": [\" MyMod:Blade \", \"bad id\"]}");
		config.load(dir);
		// The item is registered after the load, and " MyMod:Blade " still makes it a sword
		// weapon, so the entry was normalised to mymod:blade. The entry "bad id" does not become
		// minecraft:bad id.
		Item blade = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mymod", "blade"), new Item());
		assertEquals(AttackActionType.SWORD, BipedActionController.getItemAttackAction(blade));
		assertFalse(CustomWeapons.isCustomWeapon("minecraft:bad id"));
	}
}
