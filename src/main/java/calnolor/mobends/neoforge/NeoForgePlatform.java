/*
 * Implements the loader calls on NeoForge, with mod lookups, paths and the side all answered by
 * FML. The rules channel is registered once through registerPayloads on the mod bus. Its client
 * handler sits in a static field that registerServerRules replaces, and it is read again for every
 * payload, so a handler set after registration still takes effect. Addons are found by scanning
 * each mod file's annotation data.
 */
package calnolor.mobends.neoforge;

import calnolor.mobends.MoBends;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.addon.MoBendsAddon;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.platform.Platform;

import java.lang.annotation.ElementType;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

public final class NeoForgePlatform implements Platform
{
	/**
	 * Receives the server's rules on the client; null when nothing listens.
	 */
	@Nullable
	private static Consumer<ServerRulesPayload> serverRulesHandler;

	@Override
	public String loaderName()
	{
		return "neoforge";
	}

	@Override
	public boolean isModLoaded(String modId)
	{
		// Looks the id up among the loading mod files; a null result means not loaded.
		return FMLLoader.getCurrent().getLoadingModList().getModFileById(modId) != null;
	}

	@Nullable
	@Override
	public String modName(String modId)
	{
		// An unknown id maps to null instead of throwing.
		return ModList.get().getModContainerById(modId).map(mod -> mod.getModInfo().getDisplayName()).orElse(null);
	}

	@Override
	public boolean registersReloadListener()
	{
		// True because NeoForgeClient adds the reload listener through
		// AddClientReloadListenersEvent.
		return true;
	}

	@Override
	public boolean isClient()
	{
		return FMLEnvironment.getDist().isClient();
	}

	@Override
	public Path configDir()
	{
		return FMLPaths.CONFIGDIR.get();
	}

	@Nullable
	@Override
	public Path modFile()
	{
		IModFileInfo info = ModList.get().getModFileById("mobends");
		// Null when no file is registered under the mobends id.
		return info == null ? null : info.getFile().getFilePath();
	}

	@Override
	public void registerServerRules(@Nullable Consumer<ServerRulesPayload> onClientReceived)
	{
		// Takes effect from the next payload received; null makes payloads be ignored.
		serverRulesHandler = onClientReceived;
	}

	/**
	 * Registers the optional server rules channel and hands received payloads to
	 * the current handler.
	 */
	static void registerPayloads(RegisterPayloadHandlersEvent event)
	{
		// Marked optional, so the channel is not required for either side to connect.
		event.registrar("1").optional().playToClient(ServerRulesPayload.TYPE, ServerRulesPayload.CODEC,
			(payload, context) -> {
				// Copied to a local so the null check and the call use the same handler even if it
				// is replaced meanwhile.
				Consumer<ServerRulesPayload> handler = serverRulesHandler;
				if (handler != null) handler.accept(payload);
			});
	}

	@Override
	public void sendToPlayer(ServerPlayer player, ServerRulesPayload payload)
	{
		// Only clients that have the channel are sent the payload.
		if (player.connection.hasChannel(ServerRulesPayload.TYPE))
			PacketDistributor.sendToPlayer(player, payload);
	}

	@Override
	public void findAddons(BiConsumer<String, IAddon> found)
	{
		for (ModFileScanData scan : ModList.get().getAllScanData())
		{
			// The addon is attributed to the first mod of its file.
			List<IModFileInfo> files = scan.getIModInfoData();
			// A file with no mod info or no mods gives no id to credit, so its addons are skipped.
			if (files.isEmpty() || files.get(0).getMods().isEmpty()) continue;
			String modId = files.get(0).getMods().get(0).getModId();

			scan.getAnnotatedBy(MoBendsAddon.class, ElementType.TYPE).forEach(annotation ->
			{
				String className = annotation.clazz().getClassName();
				try
				{
					// Loads and initialises the class with this class's loader; the addon needs a
					// no-argument constructor.
					Class<?> addonClass = Class.forName(className, true, NeoForgePlatform.class.getClassLoader());
					found.accept(modId, (IAddon) addonClass.getDeclaredConstructor().newInstance());
				}
				catch (ReflectiveOperationException | RuntimeException | LinkageError e)
				{
					// The error is logged and the scan goes on, so one broken addon does not stop
					// the others from loading.
					MoBends.LOGGER.error("Couldn't load the Mo' Bends addon {} of {}", className, modId, e);
				}
			});
		}
	}
}
