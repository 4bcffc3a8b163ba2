/*
 * An annotation kept at runtime and allowed only on types, which marks a class as an addon so the
 * loader can find it and build it with its no-argument constructor.
 */
package calnolor.mobends.core.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an {@link IAddon} class with a no-argument constructor, for the loader to find.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MoBendsAddon
{
}
