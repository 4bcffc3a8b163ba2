// Stand-in for NeoForge's event that collects the client's reload listeners, kept by id for the host to run.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent
{
	public final Map<ResourceLocation, PreparableReloadListener> listeners = new LinkedHashMap<>();

	public void addListener(ResourceLocation id, PreparableReloadListener listener)
	{
		listeners.put(id, listener);
	}
}
