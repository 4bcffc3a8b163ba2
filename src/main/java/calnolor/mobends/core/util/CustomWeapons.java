/*
 * Answers whether an item id is on the client config's list of extra weapons. Ids are trimmed,
 * lower-cased, given the minecraft namespace when they lack one and dropped when malformed; the
 * normalised set is built lazily and cached until invalidate is called.
 */
package calnolor.mobends.core.util;

import calnolor.mobends.core.configuration.CoreClientConfig;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * The items the player listed as weapons in the client config, by namespaced item id.
 */
public final class CustomWeapons
{
    private static final Pattern ITEM_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    /**
     * The normalised ids of the config's list; null until first asked for after a change.
     */
    @Nullable
    private static Set<String> ids;

    private CustomWeapons()
    {
    }

    /**
     * The id trimmed and lower-cased, in the minecraft namespace when it names none; null when it
     * is empty or not a valid item id.
     */
    @Nullable
    public static String normalize(String itemId)
    {
        String id = itemId.trim().toLowerCase(Locale.ROOT);
        if (id.indexOf(':') < 0) id = "minecraft:" + id;
        return ITEM_ID.matcher(id).matches() ? id : null;
    }

    /**
     * Drops the cached list; call after the config's list changed.
     */
    public static void invalidate()
    {
        ids = null;
    }

    public static boolean isCustomWeapon(String itemId)
    {
        if (ids == null)
            ids = CoreClientConfig.getInstance().getCustomWeapons().stream()
                    .map(CustomWeapons::normalize).filter(Objects::nonNull).collect(Collectors.toSet());
        return ids.contains(itemId);
    }
}
