/*
 * Client screen for a two-tab field journal. It reads a synced compound tag of the player's birds,
 * the bar order and the ids of seen and caught species, then draws either a bird roster with a
 * detail page or a species guide with an info page. The constructor and update both go through
 * read, which rebuilds the collections and keeps the chosen bird if it is still listed; update
 * also refreshes the three link widgets that init creates. The links never change local state:
 * they send RosterEditPayload requests, and the result shows once the next data reaches update.
 * Scroll offsets are clamped while rendering, and pageOverflow is computed in renderSpeciesPage
 * for mouseScrolled to read.
 */
package com.rennelor.falconry.client.screen;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.breeding.ChickStage;
import com.rennelor.falconry.client.BirdPortraits;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.species.BreedingFood;
import com.rennelor.falconry.species.Carrion;
import com.rennelor.falconry.species.NestSite;
import com.rennelor.falconry.species.PreyType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.RaptorStats;
import com.rennelor.falconry.trust.Stat;
import com.rennelor.falconry.trust.TrustLevel;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The field journal: the falconer's birds on one tab and the species guide on
 * the other, each laid out over a two-page spread.
 */
public class JournalScreen extends Screen {

    /**
     * Every blit passes this sheet's size as 512 by 256, with the book at the origin and the tab
     * sprites starting at u 384.
     */
    private static final ResourceLocation TEXTURE =
            Falconry.id("textures/gui/journal.png");
    /**
     * Book size in pixels; init centres it, so on a screen 480 wide the book's left edge sits at
     * (480 - 380) / 2 = 50.
     */
    private static final int BOOK_W = 380;
    private static final int BOOK_H = 224;
    /**
     * Tab sprite size; tabs hang above the book, which is why init keeps top at least TAB_H.
     */
    private static final int TAB_W = 64;
    private static final int TAB_H = 16;
    /**
     * Text width of one page, shared by hit boxes, row highlights and wrapping on both tabs.
     */
    private static final int PAGE_W = 160;
    /**
     * Side of a bar slot square; slotX steps by SLOT + SLOT_GAP = 27 pixels per slot.
     */
    private static final int SLOT = 24;
    private static final int SLOT_GAP = 3;
    private static final int ROW_H = 20;
    /**
     * Height of one guide list row, which holds a single line of text.
     */
    private static final int GUIDE_ROW = 10;

    /** Ink tones. */
    private static final int INK = 0xFF3B2A1A;
    private static final int FADED = 0xFF8A7458;
    private static final int RED_INK = 0xFF9A2A1E;
    private static final int GOLD_INK = 0xFF9A6A10;
    private static final int GREEN_INK = 0xFF3E6A2E;
    private static final int BLUE_INK = 0xFF2A5A8A;
    private static final int PURPLE_INK = 0xFF6A2A7A;
    private static final int TAB_TEXT = 0xFFF2E6C8;

    /**
     * Static, so the open tab carries over to the next JournalScreen opened while the client runs;
     * a tab click sets it together with section.
     */
    private static Section lastSection = Section.BIRDS;
    /** Which species the guide page is showing; survives reopening the book. */
    @Nullable
    private static RaptorSpecies lastSpecies;

    private enum Section { BIRDS, GUIDE }
    /**
     * Starts from the last tab used; only a tab click in mouseClicked changes it.
     */
    private Section section = lastSection;

    /**
     * Synced bird tags in the order received; each is read for an "Id" UUID, which find, the list
     * rows and the bar all match on.
     */
    private List<CompoundTag> birds = new ArrayList<>();
    /**
     * Bar order as bird ids: an index here is a bar slot, and an id that is not among birds leaves
     * its slot drawn empty.
     */
    private List<UUID> bar = new ArrayList<>();
    /**
     * Ids compared with RaptorSpecies.id(); the guide hides the names of unseen species and stamps
     * caught ones.
     */
    private Set<String> seen = new HashSet<>();
    private Set<String> caught = new HashSet<>();

    /** The bird drawn on the right page; kept by id so it survives a refresh. */
    @Nullable
    private UUID chosen;
    /**
     * First visible roster row, clamped to 0 through birds.size() - listRows() both when drawn and
     * when scrolled.
     */
    private int scroll;
    /**
     * Guide selection, defaulting to the first entry of RaptorSpecies.ALL when no species was
     * picked before.
     */
    private RaptorSpecies species = lastSpecies != null ? lastSpecies : RaptorSpecies.ALL.get(0);
    /**
     * First visible row of the species list on the left guide page.
     */
    private int guideScroll;
    /**
     * First wrapped line drawn on the species page; reset to 0 whenever another species is picked.
     */
    private int pageScroll;
    /**
     * How many wrapped lines the current species page can scroll past; written by
     * renderSpeciesPage and read by mouseScrolled, so it reflects the last frame drawn.
     */
    private int pageOverflow;

    /**
     * Top-left corner of the book, recomputed in init from the screen size; every layout helper
     * derives from these two.
     */
    private int left, top;

    // link widgets under the bird details
    private InkLink barLink, upLink, downLink;

    /**
     * Only reads the data: the links don't exist until init, which refreshes them itself.
     */
    public JournalScreen(CompoundTag data) {
        super(Component.translatable("screen.falconry.journal"));
        read(data);
    }

    /**
     * Takes fresh synced data while the screen is open; refreshLinks copes with being called
     * before init because it returns while barLink is still null.
     */
    public void update(CompoundTag data) {
        read(data);
        refreshLinks();
    }

    /**
     * Replaces every collection with a new one instead of clearing it, so nothing from the
     * previous sync survives.
     */
    private void read(CompoundTag data) {
        birds = new ArrayList<>();
        // A missing key, or a list of another type, reads as empty and leaves the collection
        // empty.
        data.getList("Birds", Tag.TAG_COMPOUND).forEach(tag -> birds.add((CompoundTag) tag));

        bar = new ArrayList<>();
        // Bar ids are UUIDs stored as int arrays. The order of this list is the slot order drawn
        // on the bar.
        data.getList("Bar", Tag.TAG_INT_ARRAY).forEach(tag -> bar.add(NbtUtils.loadUUID(tag)));

        seen = new HashSet<>();
        // These ids are matched against RaptorSpecies.id().
        data.getList("Seen", Tag.TAG_STRING).forEach(tag -> seen.add(tag.getAsString()));

        caught = new HashSet<>();
        data.getList("Caught", Tag.TAG_STRING).forEach(tag -> caught.add(tag.getAsString()));

        // keep the selection when re-gathered; otherwise fall back to the first bird
        if (chosen == null || find(chosen) == null) {
            // With no birds left, chosen becomes null, which hides the detail page and the bar
            // link.
            chosen = birds.isEmpty() ? null : birds.get(0).getUUID("Id");
        }
    }

    /**
     * Linear search on "Id"; null when no bird in the current list has that id, which callers
     * treat as nothing chosen or an empty slot.
     */
    @Nullable
    private CompoundTag find(UUID id) {
        for (CompoundTag bird : birds) {
            if (bird.getUUID("Id").equals(id)) {
                return bird;
            }
        }
        return null;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        left = (width - BOOK_W) / 2;
        top = Math.max(TAB_H, (height - BOOK_H - TAB_H) / 2 + TAB_H);

        // The link row sits at top + 196; renderDetails stops writing before it so text and links
        // never overlap.
        int linkY = top + BOOK_H - 28;
        // Starts with an empty label; refreshLinks gives it the Add or Remove text and a matching
        // width.
        barLink = addRenderableWidget(new InkLink(rightX(), linkY, Component.empty(), this::toggleBar));
        upLink = addRenderableWidget(new InkLink(rightX() + 104, linkY,
                Component.translatable("screen.falconry.roster.move_up"), () -> move(-1)));
        downLink = addRenderableWidget(new InkLink(rightX() + 130, linkY,
                Component.translatable("screen.falconry.roster.move_down"), () -> move(+1)));

        refreshLinks();
    }

    /**
     * The left column starts 18 pixels into the book; the right column begins 22 pixels after the
     * left page ends, at left + 200.
     */
    private int leftX() {
        return left + 18;
    }

    private int rightX() {
        return left + 18 + PAGE_W + 22;
    }

    private int pageY() {
        return top + 14;
    }

    /** The painted bottom edge of the page – below it the book only has margin. */
    private int pageBottom() {
        // Works out to top + 206; the roster, the guide list and the species page all size their
        // row counts against it.
        return top + 18 + (BOOK_H - 36);
    }

    private int slotX(int slot) {
        return leftX() + slot * (SLOT + SLOT_GAP);
    }

    private int slotY() {
        return pageY() + 12;
    }

    /**
     * The roster starts 8 pixels under the bar slots, at top + 58.
     */
    private int listTop() {
        return slotY() + SLOT + 8;
    }

    /**
     * (206 - 58) / 20 = 7 rows with the current sizes; the floor of 1 keeps the scroll clamps and
     * the click test working on a tiny page.
     */
    private int listRows() {
        return Math.max(1, (pageBottom() - listTop()) / ROW_H);
    }

    /**
     * Leaves room for the guide heading and the seen count, at top + 36.
     */
    private int guideTop() {
        return pageY() + 22;
    }

    /**
     * (206 - 36) / 10 = 17 rows with the current sizes.
     */
    private int guideRows() {
        return Math.max(1, (pageBottom() - guideTop()) / GUIDE_ROW);
    }

    private int tabX(Section tab) {
        // Fixed offsets put the Birds tab at left + 206 and the Guide tab 72 pixels to its right;
        // mouseClicked uses the same positions for hit tests.
        return left + (tab == Section.BIRDS ? 206 : 278);
    }

    /**
     * Recomputes visibility, enabled state and label of the three links from section, chosen and
     * bar; it has to follow any change to those, which update, choose and tab clicks do.
     */
    private void refreshLinks() {
        if (barLink == null) {
            return;
        }

        boolean birdsOpen = section == Section.BIRDS && chosen != null;
        // slot stays -1 when the chosen bird isn't on the bar or the Birds tab is closed, and that
        // hides both arrows.
        int slot = birdsOpen ? bar.indexOf(chosen) : -1;

        // a downy chick can't be added to the bar
        CompoundTag bird = chosen != null ? find(chosen) : null;
        // Same test status uses for "in the nest": ChickAge must be present and non-negative, and
        // its ChickStage must be downy.
        boolean nestling = bird != null && bird.contains("ChickAge")
                && ChickStage.of(bird.getInt("ChickAge")).downy()
                && bird.getInt("ChickAge") >= 0;

        barLink.visible = birdsOpen;
        // Removing is always allowed; adding needs a free slot and a bird past the downy stage.
        // With all BirdBar.SIZE slots taken and the chosen bird not among them, Add is shown but
        // disabled.
        barLink.active = slot >= 0 || (bar.size() < BirdBar.SIZE && !nestling);
        barLink.setText(Component.translatable(slot >= 0
                ? "screen.falconry.roster.remove" : "screen.falconry.roster.add"));
        upLink.visible = slot >= 0;
        downLink.visible = slot >= 0;
        // Up is disabled at slot 0 and down at the last occupied slot, so move never asks for an
        // index outside the bar.
        upLink.active = slot > 0;
        downLink.active = slot >= 0 && slot < bar.size() - 1;
    }

    /**
     * Picks add or remove from the local bar, sends the request with index 0 and leaves the lists
     * as they are; the change only appears when the server's next data reaches update.
     */
    private void toggleBar() {
        if (chosen == null) {
            return;
        }
        int action = bar.contains(chosen) ? RosterEditPayload.REMOVE : RosterEditPayload.ADD;
        Services.PLATFORM.sendToServer(new RosterEditPayload(action, chosen, 0));
    }

    /**
     * Sends the target index, so moving slot 2 up asks for index 1; nothing is sent when the
     * chosen bird is not on the bar.
     */
    private void move(int by) {
        if (chosen == null || !bar.contains(chosen)) {
            return;
        }
        Services.PLATFORM.sendToServer(new RosterEditPayload(
                RosterEditPayload.MOVE, chosen, bar.indexOf(chosen) + by));
    }

    /**
     * Draws both tabs, then the book over their lower part, then the open tab again on top. The
     * open sprite is the row TAB_H below the closed one (v 0 for Birds, 32 for Guide) and sits 2
     * pixels lower so it looks joined to the page.
     */
    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(gfx, mouseX, mouseY, partialTick);

        // tabs are drawn behind the book first; the open one is drawn again over it below
        for (Section tab : Section.values()) {
            boolean open = tab == section;
            int v = (tab == Section.BIRDS ? 0 : 32) + (open ? TAB_H : 0);
            int y = top - TAB_H + (open ? 3 : 1);
            gfx.blit(TEXTURE, tabX(tab), y, 384f, v, TAB_W, TAB_H, 512, 256);
        }

        gfx.blit(TEXTURE, left, top, 0, 0, BOOK_W, BOOK_H, 512, 256);

        // Labels go on after the book for both tabs, centred on the tab and lowered 2 pixels on
        // the open one.
        for (Section tab : Section.values()) {
            boolean open = tab == section;
            if (open) {
                gfx.blit(TEXTURE, tabX(tab), top - TAB_H + 3, 384f,
                        (tab == Section.BIRDS ? 0 : 32) + TAB_H, TAB_W, TAB_H, 512, 256);
            }
            Component label = Component.translatable(tab == Section.BIRDS
                    ? "screen.falconry.journal.birds" : "screen.falconry.journal.guide");
            gfx.drawString(font, label,
                    tabX(tab) + (TAB_W - font.width(label)) / 2,
                    top - TAB_H + (open ? 7 : 5),
                    TAB_TEXT, false);
        }
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);

        if (section == Section.BIRDS) {
            // renderBar only reports the hovered slot; the tooltip is drawn after the list and
            // details so it lies on top of them.
            CompoundTag hovered = renderBar(gfx, mouseX, mouseY);
            renderList(gfx, mouseX, mouseY);
            renderDetails(gfx);
            if (hovered != null) {
                gfx.renderTooltip(font, BirdPortraits.name(hovered), mouseX, mouseY);
            }
        } else {
            renderSpeciesList(gfx, mouseX, mouseY);
            renderSpeciesPage(gfx);
        }
    }

    // ------------------------------------------------------------------ birds

    /** @return the bar bird under the cursor, if any */
    @Nullable
    private CompoundTag renderBar(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.drawString(font, Component.translatable("screen.falconry.journal.your_birds"),
                leftX(), pageY(), INK, false);

        // Draws all BirdBar.SIZE slots, even past the end of bar, so empty slots still show an
        // outline and their number.
        CompoundTag hovered = null;
        for (int i = 0; i < BirdBar.SIZE; i++) {
            int x = slotX(i);
            int y = slotY();
            // null both for an empty slot and for a bar id missing from the synced birds.
            CompoundTag bird = i < bar.size() ? find(bar.get(i)) : null;
            boolean chosen = bird != null && bar.get(i).equals(this.chosen);

            gfx.fill(x, y, x + SLOT, y + SLOT, 0x18301808);
            // Chosen slot in red ink, filled slot in faded ink, empty slot in a fainter outline.
            gfx.renderOutline(x, y, SLOT, SLOT, chosen ? RED_INK : bird != null ? FADED : 0x608A7458);

            if (bird != null) {
                BirdPortraits.draw(gfx, bird, x + 1, y + 1, SLOT - 2, 30f);
            }
            // slot number in faded ink, in the corner
            gfx.drawString(font, String.valueOf(i + 1), x + 2, y + 2, FADED, false);

            // Only a filled slot reports a hover, so empty slots get no tooltip.
            if (bird != null && mouseX >= x && mouseX < x + SLOT && mouseY >= y && mouseY < y + SLOT) {
                hovered = bird;
            }
        }
        return hovered;
    }

    /**
     * Draws up to listRows() rows starting at scroll, each with a portrait, name, status and bar
     * slot number, then a scroll thumb when the list is longer than the page.
     */
    private void renderList(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = leftX();
        int y = listTop();
        int rows = listRows();

        if (birds.isEmpty()) {
            gfx.drawWordWrap(font, Component.translatable("screen.falconry.roster.empty"),
                    x, y + 2, PAGE_W, FADED);
            return;
        }

        // Clamped here as well as in mouseScrolled because an update can shrink the list; with
        // fewer birds than rows the min goes negative and the max brings it back to 0.
        scroll = Math.max(0, Math.min(scroll, birds.size() - rows));
        for (int row = 0; row < rows && scroll + row < birds.size(); row++) {
            CompoundTag bird = birds.get(scroll + row);
            UUID id = bird.getUUID("Id");
            int rowY = y + row * ROW_H;
            boolean chosen = id.equals(this.chosen);
            boolean hover = mouseX >= x && mouseX < x + PAGE_W && mouseY >= rowY && mouseY < rowY + ROW_H;

            if (chosen || hover) {
                gfx.fill(x - 2, rowY, x + PAGE_W, rowY + ROW_H, chosen ? 0x38A06030 : 0x18A06030);
            }

            BirdPortraits.draw(gfx, bird, x, rowY + 1, 18, 30f);

            int slot = bar.indexOf(id);
            // The name keeps 20 pixels for the portrait plus 12 for the slot number when one is
            // drawn, or 2 otherwise, and is cut to fit.
            int textW = PAGE_W - 20 - (slot >= 0 ? 12 : 2);
            gfx.drawString(font, font.plainSubstrByWidth(BirdPortraits.name(bird).getString(), textW),
                    x + 20 + 1, rowY + 1, INK, false);
            gfx.drawString(font, status(bird), x + 20 + 1, rowY + 11, statusInk(bird), false);

            if (slot >= 0) {
                // bar slot number, at the right edge of the row
                gfx.drawString(font, String.valueOf(slot + 1),
                        x + PAGE_W - 8, rowY + 6, RED_INK, false);
            }
        }

        if (birds.size() > rows) {
            // With 10 birds in 7 rows of 20 pixels, the thumb is max(8, 140 * 7 / 10) = 98 tall;
            // at scroll 3 its top is y + (140 - 98) * 3 / 3 = y + 42, so it ends flush with the
            // list.
            int barH = Math.max(8, (rows * ROW_H) * rows / birds.size());
            int barTop = y + ((rows * ROW_H) - barH) * scroll / Math.max(1, birds.size() - rows);
            gfx.fill(x + PAGE_W + 2, barTop, x + PAGE_W + 3, barTop + barH, FADED);
        }
    }

    /**
     * A downy chick reads "in the nest"; any other bird gets the status key built from its
     * lower-cased Status name.
     */
    private static Component status(CompoundTag bird) {
        // a downy chick is shown as in the nest rather than by its distance
        int age = bird.getInt("ChickAge");
        if (bird.contains("ChickAge") && age >= 0 && ChickStage.of(age).downy()) {
            return Component.translatable("screen.falconry.journal.in_nest");
        }
        return Component.translatable("hud.falconry.status."
                + statusOf(bird).name().toLowerCase(Locale.ROOT));
    }

    /**
     * A missing or unrecognised status string reads as FAR, because Enum.valueOf throws
     * IllegalArgumentException for any name that is not a constant.
     */
    private static BirdBar.Status statusOf(CompoundTag bird) {
        try {
            return BirdBar.Status.valueOf(bird.getString(BirdBar.TAG_STATUS));
        } catch (IllegalArgumentException ignored) {
            return BirdBar.Status.FAR;
        }
    }

    /**
     * The switch covers each Status constant, so every bird gets a tone.
     */
    private static int statusInk(CompoundTag bird) {
        return switch (statusOf(bird)) {
            case ON_GLOVE -> GOLD_INK;
            case NEARBY -> GREEN_INK;
            case HOODED -> BLUE_INK;
            case FAR -> FADED;
        };
    }

    /**
     * Lays the right page out from the top: portrait and text rows 10 pixels apart at x + 54, the
     * trust bar at y + 42, one stat row per Stat from y + 53, then wrapped lines. Nothing is drawn
     * when no bird is chosen or the chosen id has left the list.
     */
    private void renderDetails(GuiGraphics gfx) {
        CompoundTag bird = chosen == null ? null : find(chosen);
        if (bird == null) {
            return;
        }
        int x = rightX();
        int y = pageY();

        // portrait, name, species and rarity
        gfx.fill(x, y, x + 48, y + 48, 0x18301808);
        gfx.renderOutline(x, y, 48, 48, FADED);
        BirdPortraits.draw(gfx, bird, x + 1, y + 1, 46, 35f);

        int textX = x + 54;
        // Species comes from the stored entity type id; an unknown type leaves it null, which
        // drops the rarity line, gold specialty and perk line, and makes pedigree name an unknown
        // bird.
        Optional<EntityType<?>> type = EntityType.byString(bird.getString("Type"));
        RaptorSpecies species = type.map(ModEntities::speciesOf).orElse(null);

        gfx.drawString(font, font.plainSubstrByWidth(BirdPortraits.name(bird).getString(), PAGE_W - 54),
                textX, y + 1, INK, false);

        Component sex = Component.translatable(bird.getBoolean("Female")
                ? "screen.falconry.roster.female" : "screen.falconry.roster.male");
        // a named bird shows its species with a sex symbol; otherwise the sex alone
        Component about = bird.contains("Name")
                ? BirdPortraits.species(bird).copy().append(bird.getBoolean("Female") ? " ♀" : " ♂")
                : sex;
        gfx.drawString(font, font.plainSubstrByWidth(about.getString(), PAGE_W - 54),
                textX, y + 11, FADED, false);

        if (species != null) {
            gfx.drawString(font, Component.translatable("screen.falconry.roster.rarity."
                            + species.rarity().name().toLowerCase(Locale.ROOT)),
                    textX, y + 21, rarityInk(species), false);
        }

        // trust level and progress toward the next one
        int trust = bird.getInt("Trust");
        TrustLevel level = TrustLevel.fromTrust(trust);
        gfx.drawString(font, Component.translatable("screen.falconry.roster.trust", Component.translatable(level.translationKey())),
                textX, y + 31, INK, false);
        {
            int barW = PAGE_W - 54;
            // next is null at the last TrustLevel, which draws the bar full.
            TrustLevel next = level.ordinal() + 1 < TrustLevel.values().length
                    ? TrustLevel.values()[level.ordinal() + 1] : null;
            // With a threshold of 20, a next threshold of 50 and trust 35, progress is 15 / 30 =
            // 0.5, so the green bar covers round(106 * 0.5) = 53 of its 106 pixels.
            float progress = next == null ? 1f
                    : (trust - level.threshold) / (float) (next.threshold - level.threshold);
            gfx.fill(textX, y + 42, textX + barW, y + 45, 0xFFCDBA92);
            // The clamp keeps the fill inside its track when trust lies below the current
            // threshold or beyond the next.
            gfx.fill(textX, y + 42, textX + Math.round(barW * Math.max(0f, Math.min(1f, progress))), y + 45,
                    0xFF5A8A3A);
        }

        // each stat as a row of pips, in gold when it is the species' specialty
        RaptorStats stats = RaptorStats.load(bird.getCompound("Stats"));
        int statY = y + 42 + 11;
        for (Stat stat : Stat.values()) {
            boolean specialty = species != null && species.specialty() == stat;
            gfx.drawString(font, Component.translatable("screen.falconry.roster.stat." + stat.key),
                    x, statY, specialty ? GOLD_INK : INK, false);
            int value = stats.get(stat);
            // Ten pips per stat, and the first value pips are inked: a stat of 4 fills pips 0 to
            // 3, and 10 or more fills all of them.
            for (int pip = 0; pip < 10; pip++) {
                int px = x + 56 + pip * 10;
                int ink = pip < value ? (specialty ? GOLD_INK : 0xFF4A3A2A) : 0xFFD2C29C;
                gfx.fill(px, statY + 1, px + 7, statY + 7, ink);
            }
            statY += 10;
        }

        // the perk is listed for every bird but only unlocked at partner trust
        List<Line> lines = new ArrayList<>();
        // Shown only when the species has a perk; it is gold and unlocked from PARTNER trust up,
        // faded and locked below it.
        if (species != null && species.uniquePerk() != null) {
            boolean unlocked = level.atLeast(TrustLevel.PARTNER);
            lines.add(new Line(Component.translatable(unlocked
                    ? "screen.falconry.roster.perk" : "screen.falconry.roster.perk_locked",
                    Component.translatable("perk.falconry." + species.uniquePerk())),
                    unlocked ? GOLD_INK : FADED));
        }

        // the rest of the page: where she came from, what she is now, and where she is
        lines.add(new Line(pedigree(bird, species), INK));
        Component family = familyLine(bird);
        if (family != null) {
            lines.add(new Line(family, FADED));
        }
        Component young = youngLine(bird);
        if (young != null) {
            lines.add(new Line(young, GREEN_INK));
        }
        Component breeding = breedingLine(bird);
        if (breeding != null) {
            lines.add(new Line(breeding, RED_INK));
        }
        lines.add(new Line(where(bird), FADED));
        if (bird.getBoolean("Hooded")) {
            lines.add(new Line(Component.translatable("screen.falconry.roster.hooded"), BLUE_INK));
        }

        // Lines step 9 pixels; drawing stops once a line would start below top + 186, which leaves
        // a 9-pixel line clear of the links at top + 196.
        int lineY = statY + 3;
        for (Line line : lines) {
            for (FormattedCharSequence part : font.split(line.text(), PAGE_W)) {
                if (lineY > top + 186) {
                    return; // never climb over the link row
                }
                gfx.drawString(font, part, x, lineY, line.colour(), false);
                lineY += 9;
            }
        }
    }

    /** One wrappable line of the right page. */
    private record Line(Component text, int colour, FormattedCharSequence part, boolean last) {
        /** A line of text, not yet wrapped. */
        Line(Component text, int colour) {
            this(text, colour, FormattedCharSequence.EMPTY, true);
        }

        /** One wrapped row of {@code text}. */
        Line(FormattedCharSequence part, int colour, boolean last) {
            this(Component.empty(), colour, part, last);
        }
    }

    /** Which parents raised this bird, or that it was caught wild. */
    private Component pedigree(CompoundTag bird, @Nullable RaptorSpecies species) {
        if (!bird.hasUUID("Father") && !bird.hasUUID("Mother")) {
            return Component.translatable("screen.falconry.journal.caught_wild");
        }
        Component kind = species != null
                ? Component.translatable(species.translationKey())
                : Component.translatable("message.falconry.unknown_bird");
        Component father = bird.contains("FatherName")
                ? Component.literal(bird.getString("FatherName"))
                : Component.translatable("screen.falconry.journal.parent", kind);
        Component mother = bird.contains("MotherName")
                ? Component.literal(bird.getString("MotherName"))
                : Component.translatable("screen.falconry.journal.parent", kind);
        return Component.translatable("screen.falconry.journal.raised_from", father, mother);
    }

    /** The bird's breeding generation and how many chicks she raised, if any. */
    @Nullable
    private static Component familyLine(CompoundTag bird) {
        int generation = bird.getInt("Generation");
        int chicks = bird.getInt("ChicksRaised");
        if (generation > 0 && chicks > 0) {
            return Component.translatable("screen.falconry.journal.generation_chicks",
                    generation, chicks);
        }
        if (generation > 0) {
            return Component.translatable("screen.falconry.journal.generation", generation);
        }
        if (chicks > 0) {
            return Component.translatable("screen.falconry.journal.chicks_raised", chicks);
        }
        return null; // nothing to say
    }

    /**
     * The switch covers each rarity, and the guide page uses the same tones.
     */
    private static int rarityInk(RaptorSpecies species) {
        return switch (species.rarity()) {
            case COMMON -> INK;
            case UNCOMMON -> GREEN_INK;
            case RARE -> BLUE_INK;
            case LEGENDARY -> PURPLE_INK;
        };
    }

    /** A chick's stage and day of age, or a note that the bird is a juvenile. */
    @Nullable
    private static Component youngLine(CompoundTag bird) {
        int age = bird.contains("ChickAge") ? bird.getInt("ChickAge") : -1;
        if (age >= 0) {
            ChickStage stage = ChickStage.of(age);
            return Component.translatable(
                    "screen.falconry.journal.age." + stage.name().toLowerCase(Locale.ROOT),
                    age / 24000 + 1);
        }
        return bird.getBoolean("Juvenile") ? Component.translatable("screen.falconry.journal.juvenile") : null;
    }

    /** What this bird is doing in breeding, if anything. */
    @Nullable
    private Component breedingLine(CompoundTag bird) {
        int count = bird.getInt("BreedingCount");
        return switch (bird.getString("Breeding")) {
            case "laying" -> Component.translatable("screen.falconry.journal.laying");
            case "eggs" -> count == 1
                    ? Component.translatable("screen.falconry.journal.eggs_one")
                    : Component.translatable("screen.falconry.journal.eggs", count);
            case "chicks" -> count == 1
                    ? Component.translatable("screen.falconry.journal.chicks_one")
                    : Component.translatable("screen.falconry.journal.chicks", count);
            case "resting" -> {
                Minecraft minecraft = Minecraft.getInstance();
                // Ticks of rest left, against the client world's game time or 0 without a world.
                // days rounds up: 30000 ticks left gives (30000 + 23999) / 24000 = 2, while
                // anything up to 24000, or already past, gives 1 or less and the "soon" line.
                long left = bird.getLong("RestingUntil")
                        - (minecraft.level != null ? minecraft.level.getGameTime() : 0);
                long days = (left + 23999) / 24000;
                yield days <= 1
                        ? Component.translatable("screen.falconry.journal.resting_soon")
                        : Component.translatable("screen.falconry.journal.resting", days);
            }
            default -> null;
        };
    }

    /**
     * Where the bird is, from her synced state: on the glove is not on a block, so
     * the coordinates are only quoted when she is following no one.
     */
    private Component where(CompoundTag bird) {
        // The glove is checked first, then FOLLOW; only a bird with neither gets coordinates,
        // labelled as nesting for NESTING and staying for any other mode.
        if (bird.getBoolean("OnGlove")) {
            return Component.translatable("screen.falconry.roster.on_glove");
        }
        if ("FOLLOW".equals(bird.getString("Mode"))) {
            return Component.translatable("screen.falconry.roster.following");
        }

        String place = "NESTING".equals(bird.getString("Mode"))
                ? "screen.falconry.roster.nesting" : "screen.falconry.roster.staying";
        Component at = Component.translatable(place,
                bird.getInt("X"), bird.getInt("Y"), bird.getInt("Z"));

        // in another dimension, the coordinates get the dimension named after them
        Minecraft minecraft = Minecraft.getInstance();
        String dimension = bird.getString("Dimension");
        // The dimension label is added only inside a world whose id differs from the stored one;
        // any id other than the nether or the end gets the overworld label, and without a world no
        // label is added.
        if (minecraft.level != null && !minecraft.level.dimension().location().toString().equals(dimension)) {
            String key = switch (dimension) {
                case "minecraft:the_nether" -> "screen.falconry.roster.nether";
                case "minecraft:the_end" -> "screen.falconry.roster.end";
                default -> "screen.falconry.roster.overworld";
            };
            return at.copy().append(" ").append(Component.translatable(key));
        }
        return at;
    }

    // ------------------------------------------------------------------ guide

    private void renderSpeciesList(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = leftX();
        gfx.drawString(font, Component.translatable("screen.falconry.journal.guide"),
                x, pageY(), INK, false);

        long seenCount = RaptorSpecies.ALL.stream().filter(s -> seen.contains(s.id())).count();
        gfx.drawString(font, Component.translatable("screen.falconry.journal.seen_count",
                        seenCount, RaptorSpecies.ALL.size()),
                x, pageY() + 10, FADED, false);

        int y = guideTop();
        int rows = guideRows();
        List<RaptorSpecies> all = RaptorSpecies.ALL;
        // Same clamp as the roster; with fewer species than rows it settles at 0.
        guideScroll = Math.max(0, Math.min(guideScroll, all.size() - rows));

        for (int row = 0; row < rows && guideScroll + row < all.size(); row++) {
            RaptorSpecies kind = all.get(guideScroll + row);
            int rowY = y + row * GUIDE_ROW;
            boolean chosen = kind == species;
            boolean hover = mouseX >= x && mouseX < x + PAGE_W && mouseY >= rowY && mouseY < rowY + GUIDE_ROW;

            if (chosen || hover) {
                // The highlight starts a pixel above the text, and mouseClicked adds the same
                // pixel to its row test so clicks match what is shown.
                gfx.fill(x - 2, rowY - 1, x + PAGE_W, rowY + GUIDE_ROW - 1, chosen ? 0x38A06030 : 0x18A06030);
            }

            boolean known = seen.contains(kind.id()); // unseen species stay unnamed
            Component name = known ? Component.translatable(kind.translationKey())
                    : Component.translatable("screen.falconry.journal.unseen");
            gfx.drawString(font, name, x + 8, rowY, known ? INK : FADED, false);

            // ✔ marks a caught species, • one that has only been seen
            if (caught.contains(kind.id())) {
                gfx.drawString(font, "✔", x, rowY, RED_INK, false);
            } else if (known) {
                gfx.drawString(font, "•", x + 1, rowY, FADED, false);
            }
        }

        if (all.size() > rows) {
            int barH = Math.max(8, (rows * GUIDE_ROW) * rows / all.size());
            int barTop = y + ((rows * GUIDE_ROW) - barH) * guideScroll / Math.max(1, all.size() - rows);
            gfx.fill(x + PAGE_W + 2, barTop, x + PAGE_W + 3, barTop + barH, FADED);
        }
    }

    /**
     * An unseen species gets only the locked page. A seen one gets a header, then paragraphs that
     * are wrapped into single rows and shown as a window starting at pageScroll.
     */
    private void renderSpeciesPage(GuiGraphics gfx) {
        RaptorSpecies species = this.species;
        int x = rightX();
        int y = pageY();

        if (!seen.contains(species.id())) {
            // the locked page: a large placeholder name and a note
            gfx.pose().pushPose();
            // Translating to the page centre before scaling by 3 lets the text be centred with its
            // unscaled width, -width / 2.
            gfx.pose().translate(x + PAGE_W / 2f, y + 40, 0);
            gfx.pose().scale(3, 3, 1);
            Component unseen = Component.translatable("screen.falconry.journal.unseen");
            gfx.drawString(font, unseen, -font.width(unseen) / 2, 0, FADED, false);
            gfx.pose().popPose();
            gfx.drawWordWrap(font, Component.translatable("screen.falconry.journal.not_seen"),
                    x, y + 80, PAGE_W, FADED);
            return;
        }

        // header band: portrait and the species' quick facts
        int headerH = 38;
        gfx.fill(x, y, x + headerH, y + headerH, 0x18301808);
        gfx.renderOutline(x, y, headerH, headerH, FADED);
        BirdPortraits.draw(gfx, portrait(species), x + 1, y + 1, headerH - 2, 35f);

        int textX = x + headerH + 5;
        gfx.drawString(font, font.plainSubstrByWidth(Component.translatable(species.translationKey()).getString(), PAGE_W - (textX - x)),
                textX, y + 1, INK, false);
        gfx.drawString(font, Component.translatable("screen.falconry.roster.rarity."
                        + species.rarity().name().toLowerCase(Locale.ROOT)),
                textX, y + 11, rarityInk(species), false);
        gfx.drawString(font, Component.translatable("activity.falconry."
                        + species.activity().name().toLowerCase(Locale.ROOT)),
                textX, y + 21, FADED, false);

        if (caught.contains(species.id())) {
            // The caught stamp is centred 22 pixels in from the page's right edge, level with the
            // middle of the header.
            stamp(gfx, x + PAGE_W - 22, y + 17);
        }

        int lineY = y + headerH + 4;
        List<Line> lines = new ArrayList<>();

        lines.add(new Line(Component.translatable("species.falconry." + species.id() + ".blurb"), INK));
        lines.add(new Line(Component.translatable("screen.falconry.journal.lives", biomes(species)), FADED));
        lines.add(new Line(Component.translatable("screen.falconry.journal.nests", nests(species)), FADED));
        lines.add(new Line(Component.translatable("screen.falconry.journal.hunts",
                        prey(species), Component.translatable("hunt_style.falconry." + species.hunting().name().toLowerCase(Locale.ROOT))),
                FADED));
        lines.add(new Line(Component.translatable("screen.falconry.journal.breeds_in",
                        ModBlocks.NESTS.get(species.nest()).get().getName()),
                INK));
        lines.add(new Line(Component.translatable("screen.falconry.journal.food", food(species)), FADED));

        if (species.uniquePerk() != null) {
            lines.add(new Line(Component.translatable("screen.falconry.journal.perk",
                    Component.translatable("perk.falconry." + species.uniquePerk()),
                    Component.translatable("perk.falconry." + species.uniquePerk() + ".desc")), GOLD_INK));
        }

        // flatten to renderable lines so the page can be paged
        List<Line> wrapped = new ArrayList<>();
        // Each paragraph becomes its wrapped rows, with only the last row flagged, so scrolling
        // moves by rows rather than by paragraphs.
        for (Line line : lines) {
            List<FormattedCharSequence> parts = font.split(line.text(), PAGE_W);
            for (int i = 0; i < parts.size(); i++) {
                wrapped.add(new Line(parts.get(i), line.colour(), i == parts.size() - 1));
            }
        }

        int top = lineY;
        // Text starts 42 pixels below pageY, at top + 56, so room is (206 - 56) / 9 = 16 rows;
        // pageOverflow counts the rows past that, and pageScroll is clamped to it so the window
        // never runs off the end.
        int room = (pageBottom() - top) / 9;
        pageOverflow = Math.max(0, wrapped.size() - room);
        pageScroll = Math.max(0, Math.min(pageScroll, pageOverflow));
        int written = 0;
        for (int i = pageScroll; i < wrapped.size() && written < room; i++) {
            Line line = wrapped.get(i);
            gfx.drawString(font, line.part(), x, lineY, line.colour(), false);
            // Rows step 9 pixels, with one more after each paragraph's last row.
            lineY += line.last() ? 10 : 9;
            written++;
        }

        // a quiet cue when there is more page than fits; the mouse wheel turns it
        if (pageScroll < pageOverflow) {
            gfx.drawString(font, "▼", x + PAGE_W - 6, pageBottom() - 2, FADED, false);
        }
        // The up cue sits just above the first row while earlier rows are scrolled out of view.
        if (pageScroll > 0) {
            gfx.drawString(font, "▲", x + PAGE_W - 6, top - 9, FADED, false);
        }
    }

    /** A slightly tilted red "caught" stamp centred on the given point. */
    private void stamp(GuiGraphics gfx, int x, int y) {
        Component text = Component.translatable("screen.falconry.journal.caught");
        int w = font.width(text) + 6;

        gfx.pose().pushPose();
        gfx.pose().translate(x, y, 0);
        gfx.pose().mulPose(Axis.ZP.rotationDegrees(-8f));
        gfx.renderOutline(-w / 2, -6, w, 13, RED_INK);
        // Masking with 0x80FFFFFF keeps the red and lowers the alpha byte to 0x80, so the inner
        // ring is fainter than the outer one.
        gfx.renderOutline(-w / 2 + 1, -5, w - 2, 11, RED_INK & 0x80FFFFFF);
        gfx.drawString(font, text, -w / 2 + 3, -3, RED_INK, false);
        gfx.pose().popPose();
    }

    /** A minimal bird tag so the portrait renderer can draw a species. */
    private static CompoundTag portrait(RaptorSpecies species) {
        CompoundTag view = new CompoundTag();
        view.putUUID("Id", UUID.nameUUIDFromBytes(("falconry:guide:" + species.id()).getBytes()));
        view.putString("Type", species.location().toString());
        return view;
    }

    /**
     * Looks up the species' spawn biome tag in the client world's biome registry and turns each
     * biome key into a "biome.namespace.path" key; with no world or no such tag the list is empty
     * and join returns a dash.
     */
    private Component biomes(RaptorSpecies species) {
        Minecraft minecraft = Minecraft.getInstance();
        List<Component> names = new ArrayList<>();
        if (minecraft.level != null) {
            var biomes = minecraft.level.registryAccess().registryOrThrow(Registries.BIOME);
            biomes.getTag(species.spawnBiomes()).ifPresent(holders -> holders.forEach(biome ->
                    biome.unwrapKey().ifPresent(key ->
                            names.add(Component.translatable("biome." + key.location().getNamespace() + "." + key.location().getPath())))));
        }
        // name at most three biomes, then "and more"
        if (names.size() > 3) {
            // Five biomes show as the first three joined by commas plus the "and more" suffix;
            // three or fewer go through join.
            MutableComponent some = names.get(0).copy();
            for (int i = 1; i < 3; i++) {
                some.append(Component.translatable("screen.falconry.journal.comma")).append(names.get(i));
            }
            return some.append(Component.translatable("screen.falconry.journal.and_more"));
        }
        return join(names);
    }

    private static Component nests(RaptorSpecies species) {
        List<Component> sites = new ArrayList<>();
        // One translated name per site that NestSite.of returns, in that order.
        for (NestSite site : NestSite.of(species)) {
            sites.add(Component.translatable("nest_site.falconry." + site.name().toLowerCase(Locale.ROOT)));
        }
        return join(sites);
    }

    private static Component prey(RaptorSpecies species) {
        List<Component> prey = new ArrayList<>();
        for (PreyType type : species.diet()) {
            prey.add(Component.translatable("prey.falconry." + type.name().toLowerCase(Locale.ROOT)));
        }
        // scavengers also list the carrion or bones they eat
        if (species.carrion() == Carrion.FLESH) {
            prey.add(Component.translatable("prey.falconry.carrion"));
        } else if (species.carrion() == Carrion.BONES) {
            prey.add(Component.translatable("prey.falconry.bones"));
        }
        return join(prey);
    }

    private static Component food(RaptorSpecies species) {
        List<Component> foods = new ArrayList<>();
        // Uses each breeding food stack's hover name, so custom item names show as they would on
        // the item.
        for (ItemStack stack : BreedingFood.of(species)) {
            foods.add(stack.getHoverName());
        }
        return join(foods);
    }

    /**
     * Three parts read "A, B and C": a comma before each part except the last, which gets "and".
     * One part comes back as a copy on its own, and an empty list gives a dash.
     */
    private static Component join(List<Component> parts) {
        if (parts.isEmpty()) {
            return Component.literal("—");
        }
        MutableComponent out = parts.get(0).copy();
        for (int i = 1; i < parts.size(); i++) {
            out.append(Component.translatable(i == parts.size() - 1
                            ? "screen.falconry.journal.and" : "screen.falconry.journal.comma"))
                    .append(parts.get(i));
        }
        return out;
    }

    /**
     * Widgets get the click first, so a link wins over the page beneath it; then the tabs, then
     * bar slots and roster rows, or the guide rows.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        for (Section tab : Section.values()) {
            int x = tabX(tab);
            // A tab's hit box runs from its top edge to 3 pixels into the book, covering the open
            // tab's lowered sprite.
            if (mouseX >= x && mouseX < x + TAB_W && mouseY >= top - TAB_H && mouseY < top + 3) {
                section = tab;
                lastSection = tab;
                refreshLinks();
                return true;
            }
        }

        if (section == Section.BIRDS) {
            // Only filled slots, i < bar.size(), are clickable; a slot whose id is not among birds
            // still becomes the selection, and the detail page then draws nothing.
            for (int i = 0; i < bar.size(); i++) {
                int x = slotX(i);
                if (mouseX >= x && mouseX < x + SLOT && mouseY >= slotY() && mouseY < slotY() + SLOT) {
                    choose(bar.get(i));
                    return true;
                }
            }
            int x = leftX();
            int y = listTop();
            if (mouseX >= x - 2 && mouseX < x + PAGE_W && mouseY >= y) {
                // With the list at y 100, a click at 145 gives row (145 - 100) / 20 = 2; it counts
                // only inside the visible rows and the list's length.
                int row = (int) ((mouseY - y) / ROW_H);
                if (row < listRows() && scroll + row < birds.size()) {
                    choose(birds.get(scroll + row).getUUID("Id"));
                    return true;
                }
            }
        } else {
            int x = leftX();
            int y = guideTop();
            if (mouseX >= x - 2 && mouseX < x + PAGE_W && mouseY >= y - 1) {
                // With the guide list at y 100, a click at 99 gives row (99 - 100 + 1) / 10 = 0,
                // matching the highlight that starts a pixel above the text.
                int row = (int) ((mouseY - y + 1) / GUIDE_ROW);
                if (row < guideRows() && guideScroll + row < RaptorSpecies.ALL.size()) {
                    species = RaptorSpecies.ALL.get(guideScroll + row);
                    lastSpecies = species;
                    // Also tells mouseScrolled nothing yet: pageOverflow stays at the old page's
                    // value until the next frame recomputes it.
                    pageScroll = 0; // a fresh page starts at its header
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the selection by id and updates the links for the new bird.
     */
    private void choose(UUID id) {
        chosen = id;
        refreshLinks();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up gives -1 and down +1; any fraction counts as a whole step and zero as none.
        int by = (int) -Math.signum(scrollY);
        if (section == Section.BIRDS) {
            // The min can go negative with fewer birds than rows, and the max then holds scroll at
            // 0.
            scroll = Math.max(0, Math.min(scroll + by, birds.size() - listRows()));
        } else if (mouseX >= rightX() - 4) {
            // over the right page, scroll the species page; otherwise the species list
            pageScroll = Math.max(0, Math.min(pageScroll + by, pageOverflow));
        } else {
            // Same clamp as the roster, against the full species count.
            guideScroll = Math.max(0, Math.min(guideScroll + by, RaptorSpecies.ALL.size() - guideRows()));
        }
        // Always reports the scroll as used, even when the clamp left the offset unchanged.
        return true;
    }

    /**
     * A piece of ink rather than a button: a text-only link, underlined while
     * hovered, in the same tones as every other word on this page.
     */
    private final class InkLink extends AbstractButton {
        private final Runnable action;

        InkLink(int x, int y, Component message, Runnable action) {
            super(x, y, Math.max(1, Minecraft.getInstance().font.width(message)), 10, message);
            this.action = action;
        }

        /**
         * Resizes with the label, so Add and Remove each get a hit box that fits.
         */
        void setText(Component text) {
            setMessage(text);
            setWidth(Math.max(1, font.width(text)));
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            // Faded when inactive, red when hovered or focused, otherwise ink; the underline one
            // pixel under the text appears only on an active link.
            int colour = !active ? FADED : isHoveredOrFocused() ? RED_INK : INK;
            gfx.drawString(font, getMessage(), getX(), getY(), colour, false);
            if (active && isHoveredOrFocused()) {
                gfx.fill(getX(), getY() + 9, getX() + getWidth(), getY() + 10, colour);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
