// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: names how geometry is drawn (which shader setup and texture); equal types share one buffer.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid", null);
    private static final RenderType CUTOUT = new RenderType("cutout", null);

    private final String name;
    @Nullable
    private final ResourceLocation texture;

    private RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Opaque block geometry, the layer blocks are drawn in unless set otherwise. */
    public static RenderType solid() {
        return SOLID;
    }

    /** Block geometry with see-through texels cut away. */
    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    /** Cutout with both sides of every face drawn. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && name.equals(type.name) && Objects.equals(texture, type.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
