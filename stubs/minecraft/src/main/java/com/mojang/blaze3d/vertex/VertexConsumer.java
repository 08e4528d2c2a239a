// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: takes vertices one at a time, each started by addVertex and filled in by the setters.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexConsumer {
    /** Starts a new vertex at a position already in the target space. */
    VertexConsumer addVertex(float x, float y, float z);

    /** Packed 0xAARRGGBB colour. */
    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    /** Packed overlay coordinates, as {@code OverlayTexture} makes them. */
    VertexConsumer setOverlay(int overlay);

    /** Packed block and sky light. */
    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    /** Starts a vertex at a model-space position carried through the pose's position matrix. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    /** Sets a model-space normal carried through the pose's normal matrix, made unit length. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0.0F) {
            n.normalize();
        }
        return setNormal(n.x, n.y, n.z);
    }
}
