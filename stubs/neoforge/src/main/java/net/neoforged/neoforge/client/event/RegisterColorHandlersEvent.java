// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: where mods add tint colour handlers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.item.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {

    /** Item tints: the colour each tint layer of an item's model is multiplied with. */
    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors;

        public Item(ItemColors itemColors) {
            this.itemColors = itemColors;
        }

        public void register(ItemColor itemColor, ItemLike... items) {
            this.itemColors.register(itemColor, items);
        }
    }
}
