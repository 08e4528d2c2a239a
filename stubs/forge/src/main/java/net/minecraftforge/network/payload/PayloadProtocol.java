// Stand-in for Forge's net.minecraftforge.network.payload.PayloadProtocol: a payload channel, before its game phase is chosen.
package net.minecraftforge.network.payload;

import net.minecraft.resources.ResourceLocation;

public final class PayloadProtocol {
    private final ResourceLocation name;

    public PayloadProtocol(ResourceLocation name) {
        this.name = name;
    }

    /** Payloads sent while playing (the only phase the stand-in's connection has). */
    public PayloadFlow play() {
        return new PayloadFlow(this.name);
    }
}
