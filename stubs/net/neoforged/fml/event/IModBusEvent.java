// Stand-in for NeoForge's marker of the events that go on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent
{
}
