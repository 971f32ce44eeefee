/*
 * Client-side holder for the last synced mission state and its activeMission sub-tag, which is
 * empty when the tag is missing. Every read and write goes through a copy, so callers never share
 * the stored tags, and a null sync resets both to empty.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import net.minecraft.nbt.CompoundTag;

public final class MissionHudState {
    private static CompoundTag active = new CompoundTag();
    private static CompoundTag latestState = new CompoundTag();

    private MissionHudState() {}

    public static void sync(CompoundTag state) {
        latestState = state == null ? new CompoundTag() : state.copy();
        active = latestState.getCompound("activeMission").copy();
    }

    public static CompoundTag active() {
        return active.copy();
    }

    public static CompoundTag state() {
        return latestState.copy();
    }

    public static void clear() {
        active = new CompoundTag();
        latestState = new CompoundTag();
    }
}
