// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist: which side of the game a class or subscriber is for.
package net.neoforged.api.distmarker;

public enum Dist {
    /** The game with a window: the client and its integrated server. */
    CLIENT,
    /** A server with no client. */
    DEDICATED_SERVER
}
