// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: one baked model part with its cubes, named children and current pose, drawn into a vertex consumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Quaternionf;

public class ModelPart {
    /** Pivot offset from the parent, in pixels (1/16 block). */
    public float x;
    public float y;
    public float z;
    /** Rotation about the pivot in radians, applied Z, then Y, then X. */
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    /** False hides this part and all its children. */
    public boolean visible = true;
    /** True hides only this part's own cubes; children still draw. */
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    /** Keeps the given list and map themselves, so later edits to them show in the part. */
    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part followed by every descendant, depth first. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    /** The pose resetPose returns to; set once when the part is baked. */
    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    /** The current offset and rotation (not the scale). */
    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    /** Back to the initial offset and rotation, with unit scale. */
    public void resetPose() {
        x = initialPose.x;
        y = initialPose.y;
        z = initialPose.z;
        xRot = initialPose.xRot;
        yRot = initialPose.yRot;
        zRot = initialPose.zRot;
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    /** Moves the stack to this part's pivot, then rotates and scales about it. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        render(poseStack, consumer, light, overlay, -1);
    }

    /** Draws this part's cubes and then its children, each in the part's posed space; color is 0xAARRGGBB. */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            PoseStack.Pose pose = poseStack.last();
            for (Cube cube : cubes) {
                cube.compile(pose, consumer, light, overlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, light, overlay, color);
        }
        poseStack.popPose();
    }

    /**
     * A box in the part's space, in pixels. The min/max fields are the box as declared; its six
     * faces are drawn grown outward by the deformation. Textures use the usual box unwrap: at
     * (u, v) a top row holds the top (w x d) then bottom face, and the row below holds the -X side,
     * the -Z front, the +X side and the +Z back (each h tall). Mirroring flips every face's u and
     * swaps the two side patches.
     */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        private final Quad[] quads;

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            minX = x;
            minY = y;
            minZ = z;
            maxX = x + width;
            maxY = y + height;
            maxZ = z + depth;
            float x0 = minX - growX, y0 = minY - growY, z0 = minZ - growZ;
            float x1 = maxX + growX, y1 = maxY + growY, z1 = maxZ + growZ;
            float w = width, h = height, d = depth;
            // Texture patches {u0, v0, u1, v1}, in texels from (texU, texV).
            float[] top = {d, 0, d + w, d};
            float[] bottom = {d + w, 0, d + w + w, d};
            float[] west = {0, d, d, d + h};
            float[] north = {d, d, d + w, d + h};
            float[] east = {d + w, d, d + w + d, d + h};
            float[] south = {d + w + d, d, d + w + d + w, d + h};
            if (mirror) {
                float[] swap = west;
                west = east;
                east = swap;
            }
            // Each face: the corner at (u0, v0), the corner at (u1, v0), the corner at (u0, v1).
            quads = new Quad[] {
                    new Quad(new float[] {x0, y0, z0}, new float[] {x1, y0, z0}, new float[] {x0, y1, z0},
                            north, 0, 0, -1),
                    new Quad(new float[] {x1, y0, z1}, new float[] {x0, y0, z1}, new float[] {x1, y1, z1},
                            south, 0, 0, 1),
                    new Quad(new float[] {x1, y0, z0}, new float[] {x1, y0, z1}, new float[] {x1, y1, z0},
                            east, 1, 0, 0),
                    new Quad(new float[] {x0, y0, z1}, new float[] {x0, y0, z0}, new float[] {x0, y1, z1},
                            west, -1, 0, 0),
                    new Quad(new float[] {x0, y0, z1}, new float[] {x1, y0, z1}, new float[] {x0, y0, z0},
                            top, 0, -1, 0),
                    new Quad(new float[] {x0, y1, z0}, new float[] {x1, y1, z0}, new float[] {x0, y1, z1},
                            bottom, 0, 1, 0),
            };
            for (Quad quad : quads) {
                quad.setUv(texU, texV, mirror, texWidth, texHeight);
            }
        }

        /** Emits four vertices per face (24 in all), positions in blocks, through the given pose. */
        void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            for (Quad quad : quads) {
                for (int i = 0; i < 4; i++) {
                    consumer.addVertex(pose, quad.pos[i][0] / 16.0F, quad.pos[i][1] / 16.0F, quad.pos[i][2] / 16.0F)
                            .setColor(color)
                            .setUv(quad.u[i], quad.v[i])
                            .setOverlay(overlay)
                            .setLight(light)
                            .setNormal(pose, quad.nx, quad.ny, quad.nz);
                }
            }
        }
    }

    /** One face: corners in the order (u0,v0), (u0,v1), (u1,v1), (u1,v0), counter-clockwise seen from outside. */
    private static final class Quad {
        final float[][] pos = new float[4][];
        final float[] u = new float[4];
        final float[] v = new float[4];
        final float[] patch;
        final float nx, ny, nz;

        Quad(float[] p00, float[] p10, float[] p01, float[] patch, float nx, float ny, float nz) {
            float[] p11 = {p10[0] + p01[0] - p00[0], p10[1] + p01[1] - p00[1], p10[2] + p01[2] - p00[2]};
            pos[0] = p00;
            pos[1] = p01;
            pos[2] = p11;
            pos[3] = p10;
            this.patch = patch;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }

        void setUv(int texU, int texV, boolean mirror, float texWidth, float texHeight) {
            float u0 = (texU + patch[mirror ? 2 : 0]) / texWidth;
            float u1 = (texU + patch[mirror ? 0 : 2]) / texWidth;
            float v0 = (texV + patch[1]) / texHeight;
            float v1 = (texV + patch[3]) / texHeight;
            u[0] = u0;
            v[0] = v0;
            u[1] = u0;
            v[1] = v1;
            u[2] = u1;
            v[2] = v1;
            u[3] = u1;
            v[3] = v0;
        }
    }
}
