// Stand-in for a player on the server: the host gives it the connection of its client.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player
{
	public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
}
