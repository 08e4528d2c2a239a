// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist: which kind of game is running.
package net.minecraftforge.api.distmarker;

public enum Dist {
    /** The game with its client; here always this one, as the stand-in runs an integrated server. */
    CLIENT,
    DEDICATED_SERVER
}
