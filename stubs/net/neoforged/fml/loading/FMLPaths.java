// Stand-in for NeoForge's paths: the host names the game directory, the config directory lies in it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths
{
	CONFIGDIR("config");

	private static Path gameDir = Path.of(".");
	private final String relative;

	FMLPaths(String relative)
	{
		this.relative = relative;
	}

	public static void loadAbsolutePaths(Path rootPath)
	{
		gameDir = rootPath.toAbsolutePath();
	}

	public Path get()
	{
		return gameDir.resolve(relative);
	}
}
