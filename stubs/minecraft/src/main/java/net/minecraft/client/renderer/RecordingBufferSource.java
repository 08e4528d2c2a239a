// Run helper with no Minecraft counterpart: a MultiBufferSource giving one recording consumer per render type, kept in request order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.RecordingVertexConsumer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecordingBufferSource implements MultiBufferSource {
    private final Map<RenderType, RecordingVertexConsumer> buffers = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        return buffers.computeIfAbsent(type, t -> new RecordingVertexConsumer());
    }

    /** Every buffer handed out so far, by render type. */
    public Map<RenderType, RecordingVertexConsumer> buffers() {
        return Collections.unmodifiableMap(buffers);
    }

    /** Vertices recorded across all buffers. */
    public int vertexCount() {
        return buffers.values().stream().mapToInt(RecordingVertexConsumer::vertexCount).sum();
    }
}
