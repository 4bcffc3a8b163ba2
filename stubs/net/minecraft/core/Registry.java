// Stand-in for a defaulted game registry: ids of the values the host registers, minecraft:air for others.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T>
{
	private static final ResourceLocation DEFAULT_KEY = ResourceLocation.fromNamespaceAndPath("minecraft", "air");

	private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

	public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value)
	{
		registry.keys.put(value, id);
		return value;
	}

	public ResourceLocation getKey(T value)
	{
		return keys.getOrDefault(value, DEFAULT_KEY);
	}
}
