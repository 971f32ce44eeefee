// Stand-in for Minecraft's FriendlyByteBuf: a plain replacement written from the mod's calls (an in-memory byte buffer for payloads).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private byte next() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Buffer underflow: no more bytes to read");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public byte readByte() { return next(); }

    public short readUnsignedByte() { return (short) (next() & 0xFF); }

    public byte[] readBytes(int length) {
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("Buffer underflow reading " + length + " bytes");
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return next() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | (next() & 0xFF);
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | (next() & 0xFF);
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = next();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String value) { return writeUtf(value, Short.MAX_VALUE); }

    /**
     * This stub checks only the character count and throws IllegalArgumentException. Minecraft
     * throws EncoderException and also limits the encoded bytes to three per allowed character.
     */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf() { return readUtf(Short.MAX_VALUE); }

    /**
     * The length prefix is read and the bytes decoded before any check here. Minecraft first
     * rejects a prefix above three bytes per allowed character and throws DecoderException instead
     * of IllegalArgumentException.
     */
    public String readUtf(int maxLength) {
        String value = new String(readBytes(readVarInt()), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) return writeByte(Tag.TAG_END);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.writeAnyTag(tag, new DataOutputStream(bytes));
            return writeBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No size quota limits this read in this stub, unlike Minecraft, which reads NBT from a packet
     * under a byte budget. A wrong tag type gives IllegalArgumentException here, where Minecraft
     * throws a DecoderException.
     */
    public CompoundTag readNbt() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex));
            int before = in.available();
            Tag tag = NbtIo.readAnyTag(in);
            readerIndex += before - in.available();
            if (tag != null && !(tag instanceof CompoundTag)) {
                throw new IllegalArgumentException("Expected a compound tag, got " + tag.getId());
            }
            return (CompoundTag) tag;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
