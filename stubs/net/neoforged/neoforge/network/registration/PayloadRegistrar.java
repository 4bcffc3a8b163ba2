// Stand-in for NeoForge's payload registrar: records each channel with its version, codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Appends each playToClient registration to the event's list; unlike NeoForge, which throws on a
 * duplicate payload id, this stub keeps both.
 */
public class PayloadRegistrar
{
	public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
		StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional) {}

	private final RegisterPayloadHandlersEvent event;
	private final String version;
	private final boolean optional;

	public PayloadRegistrar(RegisterPayloadHandlersEvent event, String version, boolean optional)
	{
		this.event = event;
		this.version = version;
		this.optional = optional;
	}

	public PayloadRegistrar optional()
	{
		return new PayloadRegistrar(event, version, true);
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
		StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler)
	{
		event.registrations.add(new Registration<>(type, codec, handler, version, optional));
		return this;
	}
}
