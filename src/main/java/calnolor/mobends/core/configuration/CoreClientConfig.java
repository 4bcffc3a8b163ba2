/*
 * A singleton holding the client settings, read from and written to a JSON file with Gson. Loading
 * falls back to defaults when the file is missing, empty or broken, pushes each option's stored
 * value (or its default) to its flag and clears the custom weapon cache. Every setter saves the
 * whole file again, but only once a file has been loaded.
 */
package calnolor.mobends.core.configuration;

import calnolor.mobends.MoBends;
import calnolor.mobends.compat.BetterCombatCompat;
import calnolor.mobends.core.util.CustomWeapons;
import calnolor.mobends.standard.main.ConfigOptions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The client's own settings: the option values by key, the Better Combat modes and the custom
 * weapon list, kept as JSON in the config directory and saved on every change.
 */
public final class CoreClientConfig
{
    private static final CoreClientConfig INSTANCE = new CoreClientConfig();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until the config is loaded; nothing is saved before that.
     */
    @Nullable
    private transient Path file;
    private Map<String, Boolean> options = new LinkedHashMap<>();
    private BetterCombatCompat.Animations betterCombatAnimations = BetterCombatCompat.Animations.BETTER_COMBAT_AND_MOBENDS;
    private BetterCombatCompat.Animations mobBetterCombatAnimations = BetterCombatCompat.Animations.BETTER_COMBAT_AND_MOBENDS;
    private List<String> customWeapons = new ArrayList<>();

    private CoreClientConfig()
    {
    }

    public static CoreClientConfig getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads mobends-client.json in the given directory (the defaults when it is missing, empty or
     * unreadable) and applies the option values to the flags.
     */
    public void load(Path configDir)
    {
        this.file = configDir.resolve("mobends-client.json");
        CoreClientConfig read = null;
        if (Files.exists(this.file))
        {
            try
            {
                read = GSON.fromJson(Files.readString(this.file), CoreClientConfig.class);
            }
            catch (IOException | JsonParseException e)
            {
                MoBends.LOGGER.warn("Couldn't read {}, using the defaults", this.file, e);
            }
        }
        // Gson reads an empty file, or one holding null, as null.
        if (read == null) read = new CoreClientConfig();
        this.options = read.options;
        this.betterCombatAnimations = read.betterCombatAnimations;
        this.mobBetterCombatAnimations = read.mobBetterCombatAnimations;
        this.customWeapons = read.customWeapons;
        for (final ConfigOptions.Option option : ConfigOptions.all())
            option.apply(this.options.getOrDefault(option.getKey(), option.getDefault()));
        CustomWeapons.invalidate();
    }

    private void save()
    {
        if (this.file == null) return;
        try
        {
            Files.createDirectories(this.file.getParent());
            Files.writeString(this.file, GSON.toJson(this));
        }
        catch (IOException e)
        {
            MoBends.LOGGER.error("Couldn't save {}", this.file, e);
        }
    }

    public void setOption(String key, boolean value)
    {
        this.options.put(key, value);
        this.save();
    }

    public BetterCombatCompat.Animations getBetterCombatAnimations()
    {
        return this.betterCombatAnimations;
    }

    public void setBetterCombatAnimations(BetterCombatCompat.Animations animations)
    {
        this.betterCombatAnimations = animations;
        this.save();
    }

    public BetterCombatCompat.Animations getMobBetterCombatAnimations()
    {
        return this.mobBetterCombatAnimations;
    }

    public void setMobBetterCombatAnimations(BetterCombatCompat.Animations animations)
    {
        this.mobBetterCombatAnimations = animations;
        this.save();
    }

    public List<String> getCustomWeapons()
    {
        return Collections.unmodifiableList(this.customWeapons);
    }

    /**
     * False when the id is already listed.
     */
    public boolean addCustomWeapon(String itemId)
    {
        if (this.customWeapons.contains(itemId)) return false;
        this.customWeapons.add(itemId);
        this.save();
        return true;
    }

    /**
     * False when the id is not listed.
     */
    public boolean removeCustomWeapon(String itemId)
    {
        if (!this.customWeapons.remove(itemId)) return false;
        this.save();
        return true;
    }
}
