// Stand-in for Forge's net.minecraftforge.event.network.CustomPayloadEvent: a received payload, with where it came from.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.Nullable;

public class CustomPayloadEvent extends Event {

    /** What a channel's handler is told about a payload besides the payload itself. */
    public static class Context {
        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a server-bound payload; null for a client-bound one. */
        @Nullable
        public ServerPlayer getSender() {
            return this.sender;
        }
    }
}
