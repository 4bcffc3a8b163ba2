/*
 * Exposes a static String-to-Integer map field of the key mapping class through a static accessor.
 */
package calnolor.mobends.mixin;

import java.util.Map;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the key mapping category sort order. */
@Mixin(class_304.class)
public interface KeyMappingAccessor {

    @Accessor("field_1656")
    static Map<String, Integer> mobends$getCategorySortOrder() {
        // Mixin replaces this body, so it never runs.
        throw new AssertionError();
    }
}
