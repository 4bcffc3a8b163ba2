/*
 * Static factory for resource locations: joins a namespace and a path into one through the game's
 * fromNamespaceAndPath, so the rest of the code has a single place that builds ids.
 */
package calnolor.mobends.core.util;

import net.minecraft.resources.ResourceLocation;

public final class Ids
{
	private Ids() {}

	public static ResourceLocation of(String namespace, String path)
	{
		return ResourceLocation.fromNamespaceAndPath(namespace, path);
	}
}
