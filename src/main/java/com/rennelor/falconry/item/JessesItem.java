package com.rennelor.falconry.item;

/**
 * Leather jesses for a bird's legs. Used on one's own bird they are fitted: a
 * jessed bird told to stay holds its spot instead of wandering off to bathe or
 * feed. Owls, which refuse the hood, are captured with them instead. The bird
 * handles the use itself ({@code RaptorEntity.mobInteract}).
 */
public class JessesItem extends DescribedItem {

    public JessesItem(Properties properties) {
        super(properties);
    }
}
