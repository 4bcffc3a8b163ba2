/*
 * Checks three core contracts: how SmoothOrientation composes rotations and eases toward its
 * target, when HardAnimationLayer restarts a bit, and how MoBends.init fills EntityDatabase on
 * each side and hands the registry to annotated addons. ModList, FMLEnvironment.dist and
 * EntityDatabase.instance are static state that every test shares, so reset puts them back after
 * each test and no registrations or side leak into the next one.
 */
package calnolor.mobends.core;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.MoBends;
import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.addon.IAddon;
import calnolor.mobends.core.addon.MoBendsAddon;
import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.data.ZombieDataBase;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreContractsTest
{
    /**
     * The annotation scan in the init test finds this class, and it registers Player with a
     * BipedEntityData factory so that players get biped data.
     */
    @MoBendsAddon
    public static class PlayerAddon implements IAddon
    {
        @Override
        public void register(AddonAnimationRegistry registry)
        {
            registry.<Player, BipedEntityData<Player>>registerNewEntity(Player.class, BipedEntityData::new, () -> data -> {});
        }
    }

    /**
     * It has no code of its own, and the init test expects it to get ZombieDataBase, so the zombie
     * registration covers subclasses.
     */
    static class Husk extends Zombie {}

    @AfterEach
    void reset()
    {
        ModList.get().clear();
        FMLEnvironment.dist = Dist.CLIENT;
        EntityDatabase.instance.clear();
    }

    /**
     * Unit quaternions of the same rotation have an absolute dot product of 1. For example,
     * identity (0,0,0,1) against its negation gives -1, and its absolute value still passes within
     * 1E-5.
     */
    private static void assertRotation(Quaternionf expected, Quaternion actual)
    {
        // q and -q are the same rotation.
        float dot = Math.abs(expected.x * actual.x + expected.y * actual.y + expected.z * actual.z + expected.w * actual.w);
        assertEquals(1F, dot, 1E-5F);
    }

    @Test
    void smoothOrientationComposesInTheParentFrameAndFollowsItsTarget()
    {
        SmoothOrientation o = new SmoothOrientation();
        // A rotateY after orientX acts in the parent frame, so it lands on the left as
        // Ry(50)·Rx(30). The localRotateZ below lands on the right instead, as Rx(30)·Rz(20).
        o.orientX(30).rotateY(50).finish();
        assertRotation(new Quaternionf().rotateY(50 * Mth.DEG_TO_RAD).rotateX(30 * Mth.DEG_TO_RAD), o.getSmooth());
        o.orientX(30).localRotateZ(20).finish();
        assertRotation(new Quaternionf().rotateX(30 * Mth.DEG_TO_RAD).rotateZ(20 * Mth.DEG_TO_RAD), o.getSmooth());
        o.orient(40, 0, 0, 5).finish();
        assertRotation(new Quaternionf().rotateZ(40 * Mth.DEG_TO_RAD), o.getSmooth());

        o.orientZero().finish();
        // The step toward the target is smoothness times elapsed time: 0.25 × 2 = 0.5, which is
        // halfway from 0 to 90 degrees, so 45.
        o.setSmoothness(0.25F).orientX(90).update(2);
        assertRotation(new Quaternionf().rotateX(45 * Mth.DEG_TO_RAD), o.getSmooth());
        // Here 3 × 1 = 3 is more than a full step, yet the expected result is exactly the 90
        // degree target, with no overshoot.
        o.setSmoothness(3F).update(1);
        assertRotation(new Quaternionf().rotateX(90 * Mth.DEG_TO_RAD), o.getSmooth());

        // orientZero without finish changes only the target, so the smooth value keeps Rx(90).
        // rotateInstantY then applies to it directly in the parent frame, giving Ry(60)·Rx(90).
        o.orientZero().rotateInstantY(60);
        assertRotation(new Quaternionf().rotateY(60 * Mth.DEG_TO_RAD).rotateX(90 * Mth.DEG_TO_RAD), o.getSmooth());
    }

    @Test
    void hardLayerRestartsOnlyOnPlayOrADifferentBit()
    {
        List<String> log = new ArrayList<>();
        class Bit extends AnimationBit<String>
        {
            final String name;

            Bit(String name)
            {
                this.name = name;
            }

            @Override
            public void onPlay(String data)
            {
                log.add("play " + name);
            }

            @Override
            public void perform(String data)
            {
                log.add(name + " " + data);
            }
        }
        Bit a = new Bit("a"), b = new Bit("b");
        HardAnimationLayer<String> layer = new HardAnimationLayer<>();
        layer.perform("x");
        assertFalse(layer.isPlaying());
        layer.playOrContinueBit(a, "x");
        // Continuing the bit that is already playing means onPlay runs once for both calls. The
        // playBit on the next line restarts it and logs a second play.
        layer.playOrContinueBit(a, "x");
        layer.playBit(a, "x");
        layer.playOrContinueBit(b, "x");
        layer.perform("y");
        assertTrue(layer.isPlaying(b));
        assertFalse(layer.isPlaying(a));
        // With nothing playing, perform adds no entry, just as with the "x" before any bit was
        // started.
        layer.clearAnimation();
        layer.perform("z");
        assertFalse(layer.isPlaying());
        assertEquals(List.of("play a", "play a", "play b", "b y"), log);
    }

    @Test
    void initRegistersZombiesOnTheClientAndHandsTheRegistryToAddons()
    {
        ModFileScanData scan = new ModFileScanData();
        scan.addModFileInfo(new ModFileInfo(new ModFile(Path.of("addon.jar"), scan), List.of(new ModInfo("addon", "Addon"))));
        scan.addAnnotatedClass(MoBendsAddon.class, PlayerAddon.class.getName());
        ModList.get().add(scan.getIModInfoData().get(0));
        MoBends.init();

        Husk husk = new Husk();
        assertInstanceOf(ZombieDataBase.class, EntityDatabase.instance.get(husk));
        assertSame(EntityDatabase.instance.get(husk), EntityDatabase.instance.get(husk));
        assertInstanceOf(BipedEntityData.class, EntityDatabase.instance.get(new Player()));
        assertNull(EntityDatabase.instance.get(new LivingEntity()));

        // A second init on a dedicated server, after the registry and database are cleared,
        // registers no zombie data.
        AddonAnimationRegistry.instance.clear();
        EntityDatabase.instance.clear();
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        MoBends.init();
        assertNull(EntityDatabase.instance.get(new Zombie()));
    }
}
