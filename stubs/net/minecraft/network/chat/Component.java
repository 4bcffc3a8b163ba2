// Stand-in for the game's text component: a plain or translated string.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public interface Component
{
	String getString();

	static Component literal(String text)
	{
		return () -> text;
	}

	static Component translatable(String key)
	{
		return () -> I18n.get(key);
	}
}
