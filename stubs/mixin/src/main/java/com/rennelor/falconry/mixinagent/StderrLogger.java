// Stand-in for the mod loaders' mixin step (part of the java agent in stubs/mixin): StderrLogger.
package com.rennelor.falconry.mixinagent;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Mixin's logger: writes to stderr (never stdout, which a test runner may own). WARN and worse
 * always show; everything shows with -Dfalconry.mixin.verbose=true.
 */
final class StderrLogger extends LoggerAdapterAbstract {

    private static final boolean VERBOSE = Boolean.getBoolean("falconry.mixin.verbose");

    StderrLogger(String id) {
        super(id);
    }

    @Override
    public String getType() {
        return "stderr";
    }

    private static boolean shown(Level level) {
        return VERBOSE || level.compareTo(Level.WARN) <= 0;
    }

    @Override
    public void catching(Level level, Throwable t) {
        this.log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!shown(level)) {
            return;
        }
        FormattedMessage formatted = new FormattedMessage(message, params);
        this.write(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (shown(level)) {
            this.write(level, message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        this.log(Level.WARN, "Throwing " + t, t);
        return t;
    }

    private void write(Level level, String message, Throwable t) {
        synchronized (System.err) {
            System.err.println("[mixin/" + this.getId() + "] " + level + ": " + message);
            if (t != null) {
                t.printStackTrace(System.err);
            }
        }
    }
}
