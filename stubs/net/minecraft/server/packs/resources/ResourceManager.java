// Stand-in for the game's resource manager; the mod reads nothing from it.
package net.minecraft.server.packs.resources;

public interface ResourceManager
{
}
