/*
 * Network payload that carries the server's on/off config rules to a joining client. Its codec
 * writes the entry count as a var-int, then each key as a string and its value as a boolean, and
 * reads them back into a map that keeps their order.
 */
package calnolor.mobends.core.network;

import calnolor.mobends.core.util.Ids;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The server's rules, sent to a client as it joins: each config option's key with the server's value.
 */
public record ServerRulesPayload(Map<String, Boolean> rules) implements CustomPacketPayload
{
	public static final CustomPacketPayload.Type<ServerRulesPayload> TYPE =
		new CustomPacketPayload.Type<>(Ids.of("mobends", "server_rules"));

	public static final StreamCodec<FriendlyByteBuf, ServerRulesPayload> CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeVarInt(payload.rules.size());
			payload.rules.forEach((key, value) -> {
				buf.writeUtf(key);
				buf.writeBoolean(value);
			});
		},
		buf -> {
			Map<String, Boolean> rules = new LinkedHashMap<>();
			for (int i = buf.readVarInt(); i > 0; i--)
				rules.put(buf.readUtf(), buf.readBoolean());
			return new ServerRulesPayload(rules);
		});

	@Override
	public CustomPacketPayload.Type<ServerRulesPayload> type()
	{
		return TYPE;
	}
}
