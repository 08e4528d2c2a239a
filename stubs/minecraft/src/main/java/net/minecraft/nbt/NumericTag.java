// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: the common base of number tags, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {

    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object o) {
        // Boxed equals makes NaN equal NaN, unlike Minecraft's float and double tags, which use
        // ==.
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
