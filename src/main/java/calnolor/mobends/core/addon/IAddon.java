package calnolor.mobends.core.addon;

/**
 * An addon of another mod, found through {@link MoBendsAddon}.
 */
public interface IAddon
{
}
