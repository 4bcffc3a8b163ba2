/*
 * Registers a global client receiver that passes each incoming server rules payload to the given
 * handler and ignores the networking context.
 */
package calnolor.mobends.fabric;

import calnolor.mobends.core.network.ServerRulesPayload;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client-side networking for Fabric.
 */
final class FabricClientNetworking {

    private FabricClientNetworking() {
    }

    static void receiveServerRules(Consumer<ServerRulesPayload> handler) {
        ClientPlayNetworking.registerGlobalReceiver(ServerRulesPayload.TYPE,
                (payload, context) -> handler.accept(payload));
    }
}
