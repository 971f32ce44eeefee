/*
 * Reads and writes a player's frame data through NeoForge's attachment methods, which it finds by
 * reflection. If the lookup or call fails, it falls back to an in-memory map keyed by player UUID,
 * which does not persist. Both paths copy tags on the way in and out, so callers never share a
 * stored tag.
 */
package dev.denis1888.arsenalstation.data.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;

final class ArsenalReflectionAttachments {
    /**
     * Holds one frame tag per player UUID, used only when reflection fails; entries are never
     * removed here.
     */
    private static final Map<UUID, CompoundTag> FALLBACK = new ConcurrentHashMap<>();
    /**
     * Found on the first call from the first player's runtime class, then reused for every later
     * player.
     */
    private static Method getDataMethod;
    private static Method setDataMethod;
    private static boolean warned;

    private ArsenalReflectionAttachments() {
    }

    static CompoundTag getFrameData(Player player) {
        if (player == null) {
            return ArsenalData.defaultFrameData();
        }
        try {
            Method getter = getGetDataMethod(player);
            // Any result that is not a CompoundTag falls through to the fallback map rather than
            // failing.
            if (getter != null && getter.invoke(player, ArsenalRegistries.FRAME_DATA.get()) instanceof CompoundTag frameData) {
                return frameData.copy();
            }
        } catch (ReflectiveOperationException exception) {
            warnOnce(exception);
        }
        // A missing entry is created with default frame data, so a read on this path always
        // returns a usable tag.
        return FALLBACK.computeIfAbsent(player.getUUID(), ignored -> ArsenalData.defaultFrameData()).copy();
    }

    static void setFrameData(Player player, CompoundTag frameData) {
        if (player == null) {
            return;
        }
        // Copying before storing means later changes to the caller's tag don't alter the saved
        // data on either path.
        CompoundTag copy = frameData.copy();
        try {
            Method setter = getSetDataMethod(player);
            if (setter != null) {
                setter.invoke(player, ArsenalRegistries.FRAME_DATA.get(), copy);
                return;
            }
        } catch (ReflectiveOperationException exception) {
            warnOnce(exception);
        }
        FALLBACK.put(player.getUUID(), copy);
    }

    private static Method getGetDataMethod(Player player) throws NoSuchMethodException {
        if (getDataMethod == null) {
            getDataMethod = player.getClass().getMethod("getData", AttachmentType.class);
        }
        return getDataMethod;
    }

    private static Method getSetDataMethod(Player player) throws NoSuchMethodException {
        if (setDataMethod == null) {
            setDataMethod = player.getClass().getMethod("setData", AttachmentType.class, Object.class);
        }
        return setDataMethod;
    }

    /**
     * Logs only the first reflection failure, so a broken lookup does not log on every read or
     * write.
     */
    private static void warnOnce(Exception exception) {
        if (warned) {
            return;
        }
        warned = true;
        ArsenalStationMod.LOGGER.warn(
                "NeoForge attachment reflection unavailable; using non-persistent fallback frame data",
                exception
        );
    }
}
