package calnolor.mobends;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.CoreClient;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.configuration.CoreClientConfig;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.platform.Platform;
import calnolor.mobends.standard.animation.controller.PlayerController;
import calnolor.mobends.standard.animation.controller.ZombieController;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.data.ZombieDataBase;
import calnolor.mobends.standard.main.ConfigOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loader-independent entry point of the mod.
 */
public final class MoBends
{
	public static final Logger LOGGER = LoggerFactory.getLogger("mobends");

	/**
	 * The addons found at start, by the id of the mod that brings them.
	 */
	public static final Map<String, List<IAddon>> ADDONS = new LinkedHashMap<>();

	private MoBends() {}

	public static void init()
	{
		Platform.INSTANCE.registerServerRules(Platform.INSTANCE.isClient() ? MoBends::useServerRules : null);
		ADDONS.clear();
		Platform.INSTANCE.findAddons((modId, addon) -> ADDONS.computeIfAbsent(modId, id -> new ArrayList<>()).add(addon));
		// Both sides: a server sends the rules of its own config.
		CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
		if (Platform.INSTANCE.isClient())
		{
			CoreClient.init();
			AddonAnimationRegistry registry = AddonAnimationRegistry.instance;
			registry.clear();
			registry.<Player, BipedEntityData<Player>>registerNewEntity(Player.class, BipedEntityData::new, PlayerController::new);
			registry.<Zombie, ZombieDataBase<Zombie>>registerNewEntity(Zombie.class, ZombieDataBase::new, ZombieController::new);
			ADDONS.values().forEach(addons -> addons.forEach(addon -> addon.register(registry)));
		}
	}

	/**
	 * Sends the server's option values to a player who logged in.
	 */
	public static void sendServerRules(ServerPlayer player)
	{
		Map<String, Boolean> rules = new LinkedHashMap<>();
		ConfigOptions.all().forEach(option -> rules.put(option.getKey(), option.get()));
		Platform.INSTANCE.sendToPlayer(player, new ServerRulesPayload(rules));
	}

	/**
	 * The client uses the server's values, unsaved, while connected.
	 */
	private static void useServerRules(ServerRulesPayload payload)
	{
		ConfigOptions.all().forEach(option -> {
			Boolean value = payload.rules().get(option.getKey());
			if (value != null) option.apply(value);
		});
	}

	/**
	 * Back to the client's own values when it leaves the server.
	 */
	public static void dropServerRules()
	{
		CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
	}
}
