// Stand-in for Minecraft's ByteBufCodecs: a plain replacement written from the mod's calls.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            FriendlyByteBuf::writeNbt, buffer -> {
                CompoundTag tag = buffer.readNbt();
                return tag == null ? new CompoundTag() : tag;
            });

    private ByteBufCodecs() {
    }
}
