// Stand-in for a player's connection on the server: the channels its client has, and the payloads sent to it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class ServerGamePacketListenerImpl
{
	/** The channels that the client said it has, set by the host. */
	public final Set<ResourceLocation> channels = new HashSet<>();
	/** What was sent to the client, in order. */
	public final List<CustomPacketPayload> sent = new ArrayList<>();

	public boolean hasChannel(CustomPacketPayload.Type<?> type)
	{
		return channels.contains(type.id());
	}

	public void send(CustomPacketPayload payload)
	{
		sent.add(payload);
	}
}
