// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: draws a frame of GUI; here each drawing is recorded instead.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.joml.Vector3f;

/**
 * Nothing reaches a screen: every call adds a {@link Drawn} entry, in call order, with its
 * position run through the current {@link #pose()} (so entries are in GUI pixels). Models drawn
 * into the GUI (entity previews) hand their vertices to {@link #bufferSource()}. Scissor clips are
 * accepted and not applied.
 */
public class GuiGraphics {
    /** Side of the square texture the 7-argument blit reads from. */
    private static final int DEFAULT_TEXTURE_SIZE = 256;

    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final RecordingBufferSource bufferSource = new RecordingBufferSource();
    private final List<Drawn> drawn = new ArrayList<>();

    /** A frame of a GUI of this size, in GUI pixels. */
    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiHeight = guiHeight;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    public PoseStack pose() {
        return this.pose;
    }

    /** Where models drawn into this frame put their vertices. */
    public RecordingBufferSource bufferSource() {
        return this.bufferSource;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return this.drawn;
    }

    /** Adds an entry as drawn; for drawings made outside this class (entity previews). */
    public void add(Drawn entry) {
        this.drawn.add(entry);
    }

    // ---- shapes ----

    /** A filled rectangle between the two corners (in either order), colour as ARGB. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = toGui(x1, y1);
        int[] b = toGui(x2, y2);
        add(new Fill(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), color));
    }

    /** A one-pixel frame just inside the rectangle. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        int[] a = toGui(x, y);
        int[] b = toGui(x + width, y + height);
        add(new Outline(a[0], a[1], b[0] - a[0], b[1] - a[1], color));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    // ---- textures and items ----

    /** Part of a 256 x 256 texture, from (u, v), drawn at its own size. */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, (float) u, (float) v, width, height, DEFAULT_TEXTURE_SIZE, DEFAULT_TEXTURE_SIZE);
    }

    /** Part of a texture of the given size, from (u, v), drawn at its own size. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        int[] at = toGui(x, y);
        add(new Blit(texture, at[0], at[1], u, v, width, height, textureWidth, textureHeight));
    }

    /** A stack's icon in a 16 x 16 square; an empty stack draws nothing. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            int[] at = toGui(x, y);
            add(new ItemIcon(stack.copy(), at[0], at[1]));
        }
    }

    /** The overlays on a stack's icon (its count, its damage); an empty stack draws nothing. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            int[] at = toGui(x, y);
            add(new ItemDecorations(stack.copy(), at[0], at[1]));
        }
    }

    // ---- text ----

    /** @return the x just past the text */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int[] at = toGui(x, y);
        add(new Text(text, at[0], at[1], color, dropShadow));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** The text wrapped to {@code lineWidth}, one line every {@link Font#lineHeight}, no shadow. */
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** A tooltip at the mouse holding the text. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int[] at = toGui(mouseX, mouseY);
        add(new Tooltip(List.of(text.getString()), at[0], at[1]));
    }

    /** A stack's tooltip at the mouse: its name, then the lines its item adds under it. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        int[] at = toGui(mouseX, mouseY);
        add(new Tooltip(lines.stream().map(Component::getString).toList(), at[0], at[1]));
    }

    /** The point under the current pose, rounded to GUI pixels. */
    private int[] toGui(float x, float y) {
        Vector3f at = this.pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        return new int[]{Math.round(at.x), Math.round(at.y)};
    }

    /** One recorded drawing; positions are in GUI pixels, colours ARGB as passed. */
    public sealed interface Drawn permits Fill, Outline, Blit, ItemIcon, ItemDecorations, Text, Tooltip, EntityView {
    }

    /** A filled rectangle from (minX, minY) up to, not including, (maxX, maxY). */
    public record Fill(int minX, int minY, int maxX, int maxY, int color) implements Drawn {
    }

    public record Outline(int x, int y, int width, int height, int color) implements Drawn {
    }

    /** A {@code width} x {@code height} region of the texture from (u, v), drawn at (x, y). */
    public record Blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                       int textureWidth, int textureHeight) implements Drawn {
    }

    /** A copy of the stack, as it was when drawn. */
    public record ItemIcon(ItemStack stack, int x, int y) implements Drawn {
    }

    public record ItemDecorations(ItemStack stack, int x, int y) implements Drawn {
    }

    /** A line of text, styles dropped, from its top-left corner. */
    public record Text(String text, int x, int y, int color, boolean shadow) implements Drawn {
    }

    public record Tooltip(List<String> lines, int x, int y) implements Drawn {
    }

    /** A model of the entity centred at (x, y), {@code scale} GUI pixels to the block. */
    public record EntityView(LivingEntity entity, int x, int y, float scale) implements Drawn {
    }
}
