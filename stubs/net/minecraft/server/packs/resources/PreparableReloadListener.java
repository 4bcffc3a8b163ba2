// Stand-in for the game's reload listener: the host runs each registered one on a resource reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener
{
	void reload(ResourceManager manager);
}
