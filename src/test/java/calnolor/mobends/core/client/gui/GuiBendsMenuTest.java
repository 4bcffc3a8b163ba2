/*
 * Drives the config menu the way a player would. open builds the menu from a parent screen, click
 * and type send pointer and key input through the screen, and the tests then read back the shown
 * texts, ModConfig and the saved CoreClientConfig. The flat list of shown texts is split at "Back"
 * into the sidebar and the main pane. Before each test the game dir is a fresh temporary one and
 * MoBends.init runs, and after each test the mod list is cleared.
 */
package calnolor.mobends.core.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.MoBends;
import calnolor.mobends.compat.BetterCombatCompat;
import calnolor.mobends.core.client.gui.view.DropDown;
import calnolor.mobends.core.client.gui.view.LinearLayout;
import calnolor.mobends.core.client.gui.view.TextField;
import calnolor.mobends.core.client.gui.view.View;
import calnolor.mobends.core.client.gui.view.Views;
import calnolor.mobends.core.configuration.CoreClientConfig;
import calnolor.mobends.core.util.CustomWeapons;
import calnolor.mobends.platform.Platform;
import calnolor.mobends.standard.main.ModConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiBendsMenuTest
{
	private static final String SPIN = I18n.get("mobends.gui.config.option.mobsCanSpin.desc");
	private static final String FIST = I18n.get("mobends.gui.config.option.zombieFistAttacks.desc");
	private static final String MACE = I18n.get("mobends.gui.config.option.showMaceShockwave.desc");
	private static final String HINT = I18n.get("mobends.gui.weapons.hint");

	@TempDir
	Path game;
	private final Minecraft mc = Minecraft.getInstance();
	private final Screen mods = new Screen(Component.literal("Mods")) {};
	private GuiBendsMenu menu;
	private View root;

	@BeforeEach
	void start()
	{
		FMLPaths.loadAbsolutePaths(game);
		MoBends.init();
	}

	@AfterEach
	void stop()
	{
		ModList.get().clear();
	}

	/**
	 * Mod ids go into the mod list before the menu is built, because the Better Combat rows depend
	 * on them. The parent screen is shown first and passed to the menu, and Back returns to it.
	 */
	private void open(String... loadedMods)
	{
		for (String id : loadedMods)
			ModList.get().add(new ModFileInfo(new ModFile(Path.of(id + ".jar"), new ModFileScanData()), List.of(new ModInfo(id, id))));
		mc.setScreen(mods);
		menu = GuiBendsMenu.fromModList(mods);
		mc.setScreen(menu);
		root = menu.panel.getView();
	}

	private void click(String text)
	{
		Views.click(menu, root, Views.find(root, text));
	}

	private void type(String text)
	{
		for (char c : text.toCharArray()) menu.charTyped(c, 0);
	}

	/** The sidebar's texts: the search, the nav entries with their counts, Back. */
	private List<String> sidebar()
	{
		List<String> texts = Views.texts(root);
		// Back ends the sidebar. If Back is not shown, indexOf gives -1, so this list is empty and
		// main gets every text.
		return texts.subList(0, texts.indexOf("Back") + 1);
	}

	/** The main pane's texts: the title, then what the body shows. */
	private List<String> main()
	{
		List<String> texts = Views.texts(root);
		return texts.subList(texts.indexOf("Back") + 1, texts.size());
	}

	@Test
	void opensWithAllAndACategoryShowsOnlyItsRows()
	{
		open();
		// Each count is the number of rows under that entry: All's 3 is Mobs' 2 plus Combat's 1,
		// and no weapons are saved yet.
		assertEquals(List.of("All", "3", "Mobs", "2", "Combat", "1", "Weapons", "0", "Back"), sidebar());
		assertEquals(List.of("All", "Reset all", "Mobs", "Mobs can spin", SPIN, "Zombie fist attacks", FIST,
			"Combat", "Mace shockwave", MACE), main());

		click("Mobs");
		assertEquals(List.of("Mobs", "Reset all", "Mobs can spin", SPIN, "Zombie fist attacks", FIST), main());
	}

	@Test
	void searchFiltersAcrossCategoriesUntilANavEntryIsChosen()
	{
		open();
		// The search box is the first shown text field, and the weapons field is the second.
		TextField search = Views.find(root, TextField.class, 0);
		Views.click(menu, root, search);
		type("SH");
		assertEquals(List.of("Search results", "Reset all", "Mobs", "Mobs can spin", SPIN, "Combat", "Mace shockwave", MACE), main());
		// Typing appends, so the query becomes "SHx", which matches no row and leaves only the
		// placeholder.
		type("x");
		assertEquals(List.of("Search results", "Reset all", "No matching settings"), main());

		click("Combat");
		assertEquals("", search.getText());
		assertEquals(List.of("Combat", "Reset all", "Mace shockwave", MACE), main());
	}

	@Test
	void toggledOptionsAreSavedAndResetsRestoreTheShownDefaults()
	{
		open();
		// The click turns the option off and saves it. Forcing the field back to true and
		// reloading from the config dir gives false again, and only the file can supply that.
		click("Mobs can spin");
		assertFalse(ModConfig.mobsCanSpin);
		ModConfig.mobsCanSpin = true;
		CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
		assertFalse(ModConfig.mobsCanSpin);

		// Setting the screen again rebuilds the views after the reload. The reset button is the
		// row's second-last child, and the test expects it shown (visibility 0) while the option
		// is off and hidden once it restores the default.
		mc.setScreen(menu);
		View reset = Views.child(Views.row(root, "Mobs can spin"), -2);
		assertEquals(0, reset.getVisibility());
		Views.click(menu, root, reset);
		assertTrue(ModConfig.mobsCanSpin);
		assertEquals(4, reset.getVisibility());

		// Both options are turned off. Reset all in the Mobs view then restores only the Mobs row,
		// so the Combat option stays off.
		click("Mobs can spin");
		click("Mace shockwave");
		click("Mobs");
		click("Reset all");
		assertTrue(ModConfig.mobsCanSpin);
		assertFalse(ModConfig.showMaceShockwave);
	}

	@Test
	void weaponsAreAddedNormalisedRemovedAndKeptOverAReload()
	{
		open();
		click("Weapons");
		TextField field = Views.find(root, TextField.class, 1);
		Views.click(menu, root, field);
		type(" Stick ");
		// Key code 257 is GLFW's Enter, and runAllTasks runs queued client work before the checks.
		// The input " Stick " is saved as minecraft:stick.
		menu.keyPressed(257, 0, 0);
		mc.runAllTasks();
		assertEquals("", field.getText());
		assertEquals(List.of("Weapons", "Add", HINT, "minecraft:stick", "Remove"), main());
		assertEquals("1", sidebar().get(7));
		assertTrue(CustomWeapons.isCustomWeapon("minecraft:stick"));

		// A duplicate, an invalid id and an empty field are each refused: the text stays in the
		// field and the list keeps its one entry. Key code 259 is Backspace, pressed once per
		// character to clear the field.
		for (String rejected : List.of("minecraft:stick", "bad id!", ""))
		{
			type(rejected);
			click("Add");
			mc.runAllTasks();
			assertEquals(rejected, field.getText());
			for (int i = 0; i < rejected.length(); i++) menu.keyPressed(259, 0, 0);
		}
		assertEquals(List.of("minecraft:stick"), CoreClientConfig.getInstance().getCustomWeapons());

		click("Remove");
		mc.runAllTasks();
		assertEquals(List.of("Weapons", "Add", HINT, "No custom weapons yet."), main());
		assertEquals("0", sidebar().get(7));
		assertFalse(CustomWeapons.isCustomWeapon("minecraft:stick"));

		// Added again and reloaded from disk, the weapon is still listed, so additions are saved.
		Views.click(menu, root, field);
		type("stick");
		click("Add");
		mc.runAllTasks();
		CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
		mc.setScreen(menu);
		assertEquals(List.of("Weapons", "Add", HINT, "minecraft:stick", "Remove"), main());
	}

	@Test
	void modeRowsShowWithBetterCombatAndAChosenModeIsSavedAndReset() throws IOException
	{
		// With both mods loaded, two extra Combat rows appear, which raises Combat to 3 and All to
		// 5.
		open("bettercombat", "mobplayeranimator");
		assertEquals(List.of("All", "5", "Mobs", "2", "Combat", "3"), sidebar().subList(0, 6));
		assertTrue(main().contains("Mob Better Combat animations"));
		LinearLayout row = Views.row(root, "Better Combat animations");
		DropDown modes = Views.find(row, DropDown.class, 0);
		Views.click(menu, root, modes);

		// Drawing the open list sets the positions that clickOption reads, so the render must come
		// before the option click. The frame is also written as a picture under target.
		GuiGraphics graphics = new GuiGraphics(menu.width, menu.height);
		menu.render(graphics, 330, 160, 0);
		ImageIO.write(graphics.image, "png", new File("target/config-screen.png"));

		Views.clickOption(menu, root, modes, 2);
		assertEquals(BetterCombatCompat.Animations.MOBENDS, BetterCombatCompat.getAnimations());
		CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
		mc.setScreen(menu);
		assertEquals("Mo' Bends only", modes.getText());

		// The row's reset button restores the default mode, which is shown as Both.
		Views.click(menu, root, Views.child(row, -2));
		assertEquals(BetterCombatCompat.Animations.BETTER_COMBAT_AND_MOBENDS, BetterCombatCompat.getAnimations());
		assertEquals("Both", modes.getText());
	}

	@Test
	void backReturnsToTheModsList()
	{
		open();
		click("Back");
		assertSame(mods, mc.screen);
	}
}
