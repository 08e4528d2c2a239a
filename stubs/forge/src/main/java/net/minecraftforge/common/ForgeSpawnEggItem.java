// Stand-in for Forge's net.minecraftforge.common.ForgeSpawnEggItem: a spawn egg whose entity type is looked up when used.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Items are registered before entity types, so an egg cannot be given its type when it is made:
 * it keeps the supplier and resolves it on use, then spawns as a plain spawn egg of that type does.
 */
public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int backgroundColor;
    private final int highlightColor;
    private final Item.Properties properties;
    private SpawnEggItem resolved;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor,
            int highlightColor, Item.Properties properties) {
        super(null, backgroundColor, highlightColor, properties);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        this.properties = properties;
    }

    /** The entity type this egg spawns; throws while that type is not registered yet. */
    public EntityType<? extends Mob> getType() {
        return this.type.get();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (this.resolved == null) {
            // A plain egg of the now-registered type does the spawning; it never enters a registry.
            this.resolved = new SpawnEggItem(getType(), this.backgroundColor, this.highlightColor, this.properties);
        }
        return this.resolved.useOn(context);
    }
}
