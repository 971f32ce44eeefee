/*
 * Three quality levels, declared from lowest to highest.
 */
package dev.denis1888.arsenalstation.vfx;

public enum VfxQuality {
    LOW,
    MEDIUM,
    HIGH
}
