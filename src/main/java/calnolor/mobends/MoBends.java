package calnolor.mobends;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.configuration.CoreClientConfig;
import calnolor.mobends.platform.Platform;
import calnolor.mobends.standard.animation.controller.PlayerController;
import calnolor.mobends.standard.animation.controller.ZombieController;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.data.ZombieDataBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
		ADDONS.clear();
		Platform.INSTANCE.findAddons((modId, addon) -> ADDONS.computeIfAbsent(modId, id -> new ArrayList<>()).add(addon));
		if (Platform.INSTANCE.isClient())
		{
			CoreClientConfig.getInstance().load(Platform.INSTANCE.configDir());
			AddonAnimationRegistry registry = AddonAnimationRegistry.instance;
			registry.clear();
			registry.<Player, BipedEntityData<Player>>registerNewEntity(Player.class, BipedEntityData::new, PlayerController::new);
			registry.<Zombie, ZombieDataBase<Zombie>>registerNewEntity(Zombie.class, ZombieDataBase::new, ZombieController::new);
			ADDONS.values().forEach(addons -> addons.forEach(addon -> addon.register(registry)));
		}
	}
}
