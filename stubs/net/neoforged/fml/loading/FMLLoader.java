// Stand-in for NeoForge's loader: its loading mod list is the mod list that the host fills.
package net.neoforged.fml.loading;

public final class FMLLoader
{
	private static final FMLLoader CURRENT = new FMLLoader();
	private final LoadingModList loadingModList = new LoadingModList();

	public static FMLLoader getCurrent()
	{
		return CURRENT;
	}

	public LoadingModList getLoadingModList()
	{
		return loadingModList;
	}
}
