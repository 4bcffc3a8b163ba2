// Stand-in for the context a payload arrives in; the mod reads nothing from it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext
{
}
