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
