package com.rennelor.falconry.item;

/**
 * The falconer's hood. Used on a snagged or gorged wild raptor it captures the
 * bird; on one's own bird it covers the eyes, which calms it: a hooded bird
 * hears no call, hunts nothing and stays silent. Owls refuse it. A bird in the
 * world handles the use itself ({@code RaptorEntity.mobInteract}); the bird on
 * the glove is hooded with the glove key while the hood is held
 * ({@code Falconer.gloveAction}).
 */
public class HoodItem extends DescribedItem {

    public HoodItem(Properties properties) {
        super(properties);
    }
}
