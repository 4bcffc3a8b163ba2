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
