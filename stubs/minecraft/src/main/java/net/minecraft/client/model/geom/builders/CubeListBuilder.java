// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder: collects a part's boxes, each taking the current texture offset and mirror flag.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** Texture offset for the boxes added after this. */
    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    /** Mirror flag for the boxes added after this. */
    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return add(x, y, z, width, height, depth, CubeDeformation.NONE, mirror);
    }

    /** A box with its own mirror flag; the builder's flag is left as it was. */
    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, boolean mirror) {
        return add(x, y, z, width, height, depth, CubeDeformation.NONE, mirror);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth,
                                  CubeDeformation grow) {
        return add(x, y, z, width, height, depth, grow, mirror);
    }

    private CubeListBuilder add(float x, float y, float z, float width, float height, float depth,
                                CubeDeformation grow, boolean mirror) {
        cubes.add(new CubeDefinition(texU, texV, x, y, z, width, height, depth, grow, mirror));
        return this;
    }

    List<CubeDefinition> cubes() {
        return List.copyOf(cubes);
    }
}
