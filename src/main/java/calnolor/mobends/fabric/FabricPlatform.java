/*
 * Implements the platform interface on Fabric by delegating to the Fabric loader and networking
 * APIs. Mod lookups, the environment check and the config directory come straight from the loader,
 * and the mod file is taken from the mobends container's origin. For server rules,
 * registerServerRules registers the payload type and codec that sendToPlayer relies on and can
 * also install a client receiver. Addons are collected as entrypoints under the mobends key and
 * handed to a callback one at a time.
 */
package calnolor.mobends.fabric;

import calnolor.mobends.MoBends;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.platform.Platform;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.class_3222;

public final class FabricPlatform implements Platform {

    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    @Nullable
    public String modName(String modId) {
        // Returns null when no mod with that id is loaded, otherwise the display name from its
        // metadata.
        return FabricLoader.getInstance().getModContainer(modId)
                .map(mod -> mod.getMetadata().getName())
                .orElse(null);
    }

    @Override
    public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /**
     * Null when the mod isn't found, its origin is not a path origin, or the origin lists no
     * paths; the empty check keeps get(0) from throwing.
     */
    @Override
    @Nullable
    public Path modFile() {
        // The first path of the mod's origin, if it was loaded from a path.
        return FabricLoader.getInstance().getModContainer("mobends")
                .map(ModContainer::getOrigin)
                .filter(origin -> origin.getKind() == ModOrigin.Kind.PATH && !origin.getPaths().isEmpty())
                .map(origin -> origin.getPaths().get(0))
                .orElse(null);
    }

    @Override
    public void registerServerRules(@Nullable Consumer<ServerRulesPayload> onClientReceived) {
        PayloadTypeRegistry.playS2C().register(ServerRulesPayload.TYPE, ServerRulesPayload.CODEC);

        // FabricClientNetworking uses client-side API and is only reached when a handler is
        // passed, so callers can pass null when no client receiver is wanted.
        if (onClientReceived != null) {
            FabricClientNetworking.receiveServerRules(onClientReceived);
        }
    }

    @Override
    public void sendToPlayer(class_3222 player, ServerRulesPayload payload) {
        // Only send to players whose client can receive the payload.
        if (ServerPlayNetworking.canSend(player, ServerRulesPayload.TYPE)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    @Override
    public void findAddons(BiConsumer<String, IAddon> found) {
        List<EntrypointContainer<IAddon>> containers;

        // If the loader fails to collect the entrypoints, the error is logged and the method
        // returns without reporting any addon.
        try {
            containers = FabricLoader.getInstance().getEntrypointContainers("mobends", IAddon.class);
        } catch (RuntimeException e) {
            MoBends.LOGGER.error("Couldn't load the Mo' Bends addons", e);
            return;
        }

        for (EntrypointContainer<IAddon> container : containers) {
            // Each addon is keyed by the id of the mod that provides it; errors from getEntrypoint
            // or from the callback are logged for that addon and the loop continues.
            String modId = container.getProvider().getMetadata().getId();

            try {
                found.accept(modId, container.getEntrypoint());
            } catch (RuntimeException e) {
                // One broken addon must not take down the rest.
                MoBends.LOGGER.error("Couldn't load the Mo' Bends addon of {}", modId, e);
            }
        }
    }
}
