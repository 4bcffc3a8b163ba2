// Stand-in for the game's packet buffer: the writes and reads the mod calls, over a Netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf
{
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source)
	{
		this.source = source;
	}

	public FriendlyByteBuf writeVarInt(int value)
	{
		while ((value & ~0x7F) != 0)
		{
			source.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		source.writeByte(value);
		return this;
	}

	public int readVarInt()
	{
		int value = 0;
		for (int shift = 0; ; shift += 7)
		{
			byte b = source.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	public FriendlyByteBuf writeUtf(String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public String readUtf()
	{
		byte[] bytes = new byte[readVarInt()];
		source.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public FriendlyByteBuf writeBoolean(boolean value)
	{
		source.writeBoolean(value);
		return this;
	}

	public boolean readBoolean()
	{
		return source.readBoolean();
	}
}
