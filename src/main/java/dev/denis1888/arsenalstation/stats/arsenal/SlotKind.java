/*
 * Fixed set of five slot kinds, from NORMAL to ARCANE_FUTURE.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

public enum SlotKind {
    NORMAL,
    EXILUS,
    AURA,
    STANCE,
    ARCANE_FUTURE
}
