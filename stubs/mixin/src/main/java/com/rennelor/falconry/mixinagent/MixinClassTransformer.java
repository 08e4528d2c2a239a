// Stand-in for the mod loaders' mixin step (part of the java agent in stubs/mixin): MixinClassTransformer.
package com.rennelor.falconry.mixinagent;

import java.lang.instrument.ClassFileTransformer;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Runs Mixin's transformer on each class the application's class loaders define.
 *
 * <p>The JVM ignores an exception thrown from here and defines the class unchanged, so a failure
 * is caught, printed to stderr, and answered with bytes that are not a class file: defining the
 * class then fails with a ClassFormatError and the start stops instead of running unmixed.
 */
final class MixinClassTransformer implements ClassFileTransformer {

    /**
     * Not a class file: the JVM refuses it with "ClassFormatError: Incompatible magic value ...
     * in class file [the class]". Long enough that the magic is what it complains about.
     */
    private static final byte[] UNDEFINABLE = "MIXIN FAILED, SEE STDERR".getBytes(StandardCharsets.US_ASCII);

    /** Packages of the JDK, of Mixin and ASM themselves and of this agent: never transformed. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/asm/", "com/rennelor/falconry/mixinagent/",
    };

    private final AgentMixinService service;
    private final IMixinTransformer transformer;
    /** Classes whose mixins failed, with the error, so a second attempt to load one fails too. */
    private final Map<String, Throwable> failed = new ConcurrentHashMap<>();

    MixinClassTransformer(AgentMixinService service, IMixinTransformer transformer) {
        this.service = service;
        this.transformer = transformer;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        if (loader == null || loader == ClassLoader.getPlatformClassLoader() || className == null
                || classBeingRedefined != null || skipped(className)) {
            return null;
        }
        String name = className.replace('/', '.');
        if (this.failed.containsKey(name)) {
            return UNDEFINABLE;
        }
        try {
            byte[] result = this.transformer.transformClassBytes(name, name, classfileBuffer);
            this.service.markLoaded(name);
            return result == classfileBuffer ? null : result;
        } catch (Throwable t) {
            this.failed.put(name, t);
            synchronized (System.err) {
                System.err.println("[stub-mixin] Mixin failed on class " + name
                        + "; the class will not be defined (ClassFormatError), so the start stops.");
                System.err.println("[stub-mixin] Cause: " + describe(t));
                t.printStackTrace(System.err);
            }
            return UNDEFINABLE;
        }
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The chain of messages, outermost first: Mixin names the mixin and the config in them. */
    private static String describe(Throwable t) {
        StringBuilder text = new StringBuilder();
        for (Throwable at = t; at != null; at = at.getCause() == at ? null : at.getCause()) {
            if (text.length() > 0) {
                text.append(" <- ");
            }
            text.append(at);
        }
        return text.toString();
    }
}
