// Stand-in for a player on the server: the host gives it the connection of its client.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer
{
	public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
}
