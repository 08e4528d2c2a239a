// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDefinition: one declared box (texture offset, origin, size, growth, mirror) before baking.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

record CubeDefinition(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                      CubeDeformation grow, boolean mirror) {

    ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(texU, texV, x, y, z, width, height, depth,
                grow.growX, grow.growY, grow.growZ, mirror, texWidth, texHeight);
    }
}
