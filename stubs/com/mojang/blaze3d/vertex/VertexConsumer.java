// Stand-in for Minecraft's VertexConsumer: a plain replacement written from the mod's calls (vertices are dropped).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Each method here ignores its arguments and returns this, whereas Minecraft's vertex consumers
 * write vertex data into a buffer.
 */
public interface VertexConsumer {
    VertexConsumer NOOP = new VertexConsumer() {
    };

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
