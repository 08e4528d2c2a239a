// Run helper with no Minecraft counterpart: a VertexConsumer that keeps every vertex it is given, for runs to count and inspect.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingVertexConsumer implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    /** One recorded vertex; fields left unset stay at their defaults (white, no normal). */
    public static final class Vertex {
        public final float x, y, z;
        public int color = -1;
        public float u, v;
        public int overlay;
        public int light;
        public float nx, ny, nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format("Vertex[%.4f, %.4f, %.4f uv %.4f, %.4f n %.3f, %.3f, %.3f color %08x light %d overlay %d]",
                    x, y, z, u, v, nx, ny, nz, color, light, overlay);
        }
    }

    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    public int vertexCount() {
        return vertices.size();
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("addVertex must come before the vertex's other values");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int color) {
        current().color = color;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        Vertex vertex = current();
        vertex.u = u;
        vertex.v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        current().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        current().light = light;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.nx = x;
        vertex.ny = y;
        vertex.nz = z;
        return this;
    }
}
