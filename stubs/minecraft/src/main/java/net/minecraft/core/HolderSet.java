// Stand-in for Minecraft's net.minecraft.core.HolderSet: a list of holders, here the members of a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** The registered holders of one tag, in registration order. */
    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return this.contents.iterator();
        }
    }
}
