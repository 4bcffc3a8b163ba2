// Stand-in for the game's simple reload listener, run with the resource manager on each reload.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener
{
	void onResourceManagerReload(ResourceManager manager);

	@Override
	default void reload(ResourceManager manager)
	{
		onResourceManagerReload(manager);
	}
}
