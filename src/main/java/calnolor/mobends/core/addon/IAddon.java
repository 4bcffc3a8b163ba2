/*
 * The interface an addon implements: one method that hands it the animation registry so it can add
 * its own animated entity classes.
 */
package calnolor.mobends.core.addon;

import calnolor.mobends.api.addon.AddonAnimationRegistry;

/**
 * An addon of another mod, found through {@link MoBendsAddon}.
 */
public interface IAddon
{
	/**
	 * Registers the addon's animated entities; called once on the client at start.
	 */
	void register(AddonAnimationRegistry registry);
}
