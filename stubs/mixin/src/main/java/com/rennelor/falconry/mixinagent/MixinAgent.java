// Stand-in for the mod loaders' mixin step (part of the java agent in stubs/mixin): MixinAgent.
package com.rennelor.falconry.mixinagent;

import java.lang.instrument.Instrumentation;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Java agent that boots Mixin with no mod launcher and applies mixin configs to classes as they
 * load. Usage: {@code -javaagent:stub-mixin.jar=falconry.mixins.json,falconry.client.mixins.json}
 * (config resources on the classpath, comma-separated).
 *
 * <p>The side is CLIENT: the stand-in game runs the server and the client in one JVM, so the
 * client mixins apply as well as the common ones. Nothing is printed to stdout.
 */
public final class MixinAgent {

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            start(args, instrumentation);
        } catch (Throwable t) {
            // Thrown out of premain, this aborts the JVM with native noise on stdout; say why on
            // stderr and exit instead.
            System.err.println("[stub-mixin] Mixin could not start with the configs '" + args + "': " + t);
            t.printStackTrace(System.err);
            System.exit(1);
        }
    }

    private static void start(String args, Instrumentation instrumentation) {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        AgentMixinService service = (AgentMixinService) MixinService.getService();

        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (args != null) {
            for (String config : args.split(",")) {
                if (!config.isBlank()) {
                    Mixins.addConfiguration(config.strip());
                }
            }
        }
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new MixinClassTransformer(service, transformer));
    }
}
