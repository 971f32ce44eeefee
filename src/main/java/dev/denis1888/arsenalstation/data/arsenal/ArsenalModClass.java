/*
 * Fixed set of mod classes used to group arsenal mods.
 */
package dev.denis1888.arsenalstation.data.arsenal;

public enum ArsenalModClass {
    FRAME,
    ABILITY_GLOBAL,
    RIFLES,
    SHOTGUNS,
    SNIPER_RIFLES,
    HEAVY,
    SECONDARIES,
    MELEE,
    AURA
}
