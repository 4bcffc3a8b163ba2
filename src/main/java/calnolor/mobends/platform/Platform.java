package calnolor.mobends.platform;

import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.neoforge.NeoForgePlatform;

import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Everything the mod asks of the loader it runs on, available through
 * {@link #INSTANCE}.
 */
public interface Platform
{
	/**
	 * Always the NeoForge implementation, created once when this interface is first initialized.
	 */
	Platform INSTANCE = new NeoForgePlatform();

	/**
	 * A short name for the loader.
	 */
	String loaderName();

	/**
	 * True when a mod with this id is present.
	 */
	boolean isModLoaded(String modId);

	/**
	 * The display name from the mods list, or null when the mod is not known.
	 */
	@Nullable
	String modName(String modId);

	/**
	 * Whether the loader registers the resource reload listener itself.
	 */
	default boolean registersReloadListener()
	{
		// Loaders that keep this default do not register the reload listener themselves;
		// NeoForgePlatform returns true because NeoForgeClient registers it.
		return false;
	}

	boolean isClient();

	Path configDir();

	/**
	 * The file this mod was loaded from, or null when it could not be resolved.
	 */
	@Nullable
	Path modFile();

	/**
	 * Sets the handler that receives the server's rules on the client; null clears it.
	 */
	void registerServerRules(@Nullable Consumer<ServerRulesPayload> onClientReceived);

	/**
	 * Sends the rules to one player.
	 */
	void sendToPlayer(ServerPlayer player, ServerRulesPayload payload);

	/**
	 * Passes each @MoBendsAddon class of the loaded mods, instantiated, together
	 * with its mod id.
	 */
	void findAddons(BiConsumer<String, IAddon> found);
}
