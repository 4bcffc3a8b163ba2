/*
 * An enum of the ways a held item attacks: with bare fists, as a sword, an axe or a mace, by
 * stabbing, or as a tool.
 */
package calnolor.mobends.standard;

/**
 * How a held item attacks.
 */
public enum AttackActionType
{
    FISTS,
    SWORD,
    AXE,
    MACE,
    STAB,
    TOOL
}
