// Stand-in for Minecraft's MultiBufferSource: a plain replacement written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return VertexConsumer.NOOP;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }
    }
}
