// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: only named, as the data type a block entity type may carry.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
