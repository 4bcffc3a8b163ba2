// Stand-in for NeoForge's packet distributor: hands the payloads to the player's connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor
{
	private PacketDistributor() {}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads)
	{
		player.connection.send(payload);
		for (CustomPacketPayload more : payloads) player.connection.send(more);
	}
}
