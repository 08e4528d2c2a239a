// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor SAND = new MapColor(1, 0xE6DCA0);
    public static final MapColor METAL = new MapColor(2, 0xA0A0A0);
    public static final MapColor SNOW = new MapColor(3, 0xFFFFFF);
    public static final MapColor DIRT = new MapColor(4, 0x8B6543);
    public static final MapColor STONE = new MapColor(5, 0x737373);
    public static final MapColor WOOD = new MapColor(6, 0x8A6E4B);
    public static final MapColor COLOR_ORANGE = new MapColor(7, 0xDC8232);
    public static final MapColor COLOR_BROWN = new MapColor(8, 0x644B32);
    public static final MapColor PODZOL = new MapColor(9, 0x7A5532);
    public static final MapColor TERRACOTTA_RED = new MapColor(10, 0x8C3A2D);

    /**
     * Both arguments are dropped, while Minecraft stores the id and colour and indexes the colour
     * by id.
     */
    private MapColor(int id, int col) {
    }
}
