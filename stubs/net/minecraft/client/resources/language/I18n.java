// Stand-in for the game's translations: the assets/<namespace>/lang/en_us.json files on the class path.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class I18n
{
	private static final Map<String, String> LANGUAGE = load();

	private I18n() {}

	public static String get(String key, Object... args)
	{
		String text = LANGUAGE.getOrDefault(key, key);
		return args.length == 0 ? text : String.format(text, args);
	}

	private static Map<String, String> load()
	{
		Map<String, String> language = new HashMap<>();
		try
		{
			for (URL assets : Collections.list(I18n.class.getClassLoader().getResources("assets")))
				try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(assets.toURI())))
				{
					for (Path namespace : namespaces)
					{
						Path file = namespace.resolve("lang/en_us.json");
						if (Files.exists(file))
							language.putAll(new Gson().<Map<String, String>>fromJson(Files.readString(file), new TypeToken<Map<String, String>>() {}.getType()));
					}
				}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (URISyntaxException e)
		{
			throw new IllegalStateException(e);
		}
		return language;
	}
}
