/*
 * Tests the NeoForge side of the platform layer: the rules payload registration, how arriving
 * rules reach the handler set on Platform.INSTANCE, and how rules are sent only to players whose
 * connection lists the rules channel. It also checks addon discovery in MoBends.init, which reads
 * the scan data of the files in ModList, and the loader queries. ModList and the registered rules
 * handler are shared global state, so reset clears both after every test.
 */
package calnolor.mobends.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.MoBends;
import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.addon.MoBendsAddon;
import calnolor.mobends.core.network.ServerRulesPayload;
import calnolor.mobends.platform.Platform;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NeoForgePlatformTest
{
	/**
	 * Gives the annotated test classes a register that does nothing, so only how each class is
	 * found and built matters.
	 */
	abstract static class TestAddon implements IAddon
	{
		@Override
		public void register(AddonAnimationRegistry registry) {}
	}

	@MoBendsAddon
	public static class GoodAddon extends TestAddon {}

	/**
	 * Carries the annotation but does not implement IAddon; the discovery test expects it to be
	 * left out.
	 */
	@MoBendsAddon
	public static class NotAnAddon {}

	@MoBendsAddon
	public static class NoDefaultConstructor extends TestAddon
	{
		/**
		 * The only constructor takes an argument, so the class has no no-argument constructor;
		 * discovery is expected to skip it.
		 */
		public NoDefaultConstructor(int unused) {}
	}

	@MoBendsAddon
	public static class BrokenStatic extends TestAddon
	{
		/**
		 * Class initialization throws NumberFormatException, so loading this addon fails; init
		 * must skip it and still reach GoodAddon.
		 */
		static final int VALUE = Integer.parseInt("broken");
	}

	/**
	 * Builds a mod file at the given path with one ModInfo per id, its display name being the id
	 * upper-cased ("mobends" becomes "MOBENDS"). It adds the file to ModList and returns the scan
	 * data so callers can add annotated classes to it.
	 */
	private static ModFileScanData addFile(Path path, String... modIds)
	{
		ModFileScanData scan = new ModFileScanData();
		List<IModInfo> mods = new ArrayList<>();
		for (String id : modIds) mods.add(new ModInfo(id, id.toUpperCase()));
		ModFileInfo file = new ModFileInfo(new ModFile(path, scan), mods);
		// A file with no mod ids gets no file info on its scan, so no mod can claim addons found
		// in it; the "nomods.jar" case expects its GoodAddon to be ignored.
		if (modIds.length > 0) scan.addModFileInfo(file);
		ModList.get().add(file);
		return scan;
	}

	@AfterEach
	void reset()
	{
		ModList.get().clear();
		// A null handler clears the rules handler; the first test shows that payloads arriving
		// afterwards are dropped.
		Platform.INSTANCE.registerServerRules(null);
	}

	@Test
	void arrivingRulesReachTheRegisteredHandlerOnOptionalChannelOne()
	{
		RegisterPayloadHandlersEvent event = new RegisterPayloadHandlersEvent();
		NeoForgePlatform.registerPayloads(event);
		assertEquals(1, event.registrations.size());
		@SuppressWarnings("unchecked")
		PayloadRegistrar.Registration<ServerRulesPayload> channel =
			(PayloadRegistrar.Registration<ServerRulesPayload>) event.registrations.get(0);
		assertEquals(ServerRulesPayload.TYPE, channel.type());
		assertEquals("1", channel.version());
		assertTrue(channel.optional());

		List<ServerRulesPayload> received = new ArrayList<>();
		Platform.INSTANCE.registerServerRules(received::add);
		ServerRulesPayload payload = new ServerRulesPayload(Map.of("swordTrail", true));
		// The handler runs with a null context, so the path under test must hand the payload to
		// the rules handler without using the context.
		channel.handler().handle(payload, null);
		assertEquals(List.of(payload), received);

		// After the handler is cleared, a second arrival must not reach the old list, so its size
		// stays at 1.
		Platform.INSTANCE.registerServerRules(null);
		channel.handler().handle(payload, null);
		assertEquals(1, received.size());
	}

	@Test
	void rulesAreSentOnlyToPlayersWithTheChannelAndSurviveTheCodec()
	{
		ServerRulesPayload payload = new ServerRulesPayload(Map.of("swordTrail", true, "mobsCanSpin", false));
		ServerPlayer without = new ServerPlayer();
		// This player's connection lists no channels, so nothing may be sent to it.
		Platform.INSTANCE.sendToPlayer(without, payload);
		assertTrue(without.connection.sent.isEmpty());

		ServerPlayer with = new ServerPlayer();
		with.connection.channels.add(ServerRulesPayload.TYPE.id());
		Platform.INSTANCE.sendToPlayer(with, payload);
		assertEquals(List.of(payload), with.connection.sent);

		// Round-trips the sent payload through the codec to check that a map of two rules comes
		// back equal.
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		ServerRulesPayload.CODEC.encode(buf, (ServerRulesPayload) with.connection.sent.get(0));
		assertEquals(payload.rules(), ServerRulesPayload.CODEC.decode(buf).rules());
	}

	@Test
	void initCollectsWorkingAddonsByTheFirstModOfTheirFile()
	{
		// The file declares two mods; addons are credited to the first id, "addonmod", so
		// "othermod" must get no entry.
		ModFileScanData scan = addFile(Path.of("addons.jar"), "addonmod", "othermod");
		// The three failing classes come before GoodAddon, so init has to keep going past each
		// failure.
		for (Class<?> c : List.of(NotAnAddon.class, NoDefaultConstructor.class, BrokenStatic.class, GoodAddon.class))
			scan.addAnnotatedClass(MoBendsAddon.class, c.getName());
		addFile(Path.of("nomods.jar")).addAnnotatedClass(MoBendsAddon.class, GoodAddon.class.getName());

		MoBends.init();

		assertEquals(List.of("addonmod"), List.copyOf(MoBends.ADDONS.keySet()));
		assertEquals(1, MoBends.ADDONS.get("addonmod").size());
		assertInstanceOf(GoodAddon.class, MoBends.ADDONS.get("addonmod").get(0));
	}

	@Test
	void loaderQueriesAnswerFromTheModListAndEnvironment()
	{
		Platform platform = Platform.INSTANCE;
		assertEquals("neoforge", platform.loaderName());
		// Holds while ModList is empty; once the file with id "mobends" is added, the same call
		// returns that file's path.
		assertNull(platform.modFile());
		addFile(Path.of("mods/mobends.jar"), "mobends");
		assertTrue(platform.isModLoaded("mobends"));
		assertFalse(platform.isModLoaded("unknown"));
		assertEquals("MOBENDS", platform.modName("mobends"));
		assertNull(platform.modName("unknown"));
		assertEquals(Path.of("mods/mobends.jar"), platform.modFile());
		assertTrue(platform.registersReloadListener());

		// The config dir is resolved under the game dir, so "/game" gives "/game/config".
		FMLPaths.loadAbsolutePaths(Path.of("/game"));
		assertEquals(Path.of("/game/config"), platform.configDir());
		// isClient reads FMLEnvironment.dist on each call, so setting the static field directly
		// flips the answer.
		FMLEnvironment.dist = Dist.DEDICATED_SERVER;
		assertFalse(platform.isClient());
		FMLEnvironment.dist = Dist.CLIENT;
		assertTrue(platform.isClient());
	}
}
