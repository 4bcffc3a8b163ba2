// Stand-in for NeoForge's config screen extension point: the mods list asks it for the mod's screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory
{
	Screen createScreen(ModContainer container, Screen modListScreen);
}
