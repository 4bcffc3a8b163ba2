// Stand-in for the game's resource id: a namespace and a path.
package net.minecraft.resources;

public record ResourceLocation(String getNamespace, String getPath)
{
	public static ResourceLocation fromNamespaceAndPath(String namespace, String path)
	{
		return new ResourceLocation(namespace, path);
	}

	@Override
	public String toString()
	{
		return getNamespace + ":" + getPath;
	}
}
