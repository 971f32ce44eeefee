/*
 * Lifecycle stages of a riven, from unbound through veiled to unveiled.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

public enum RivenState {
    INDISTINCT,
    VEILED,
    UNVEILED
}
