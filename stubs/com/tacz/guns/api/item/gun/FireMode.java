// Stand-in for TACZ's FireMode: a plain replacement written from the mod's calls.
package com.tacz.guns.api.item.gun;

public enum FireMode {
    SEMI, AUTO, BURST, UNKNOWN
}
