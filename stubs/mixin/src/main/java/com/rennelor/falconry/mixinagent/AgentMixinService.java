// Stand-in for the mod loaders' mixin step (part of the java agent in stubs/mixin): AgentMixinService.
package com.rennelor.falconry.mixinagent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * The Mixin service for a plain JVM: classes come from the system class loader, their bytes from
 * its .class resources, and the agent's class file transformer reports which classes were loaded.
 * Mixin creates this class itself (named by the system property mixin.service).
 */
public final class AgentMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker {

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private final Set<String> invalid = ConcurrentHashMap.newKeySet();
    private final IContainerHandle container = new ContainerHandleVirtual("falconry");
    private IConsumer<MixinEnvironment.Phase> phaseConsumer;

    /**
     * Every class lookup and resource read in this service goes through the system class loader,
     * whereas the mod loaders' Mixin services use their loader's own class loader.
     */
    private static ClassLoader loader() {
        return ClassLoader.getSystemClassLoader();
    }

    // --- IMixinService

    @Override
    public String getName() {
        return "Falconry agent";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        this.phaseConsumer = phaseConsumer;
    }

    @Override
    public void unwire() {
        super.unwire();
        this.phaseConsumer = null;
    }

    /** Moves Mixin to the given phase through the consumer it handed to wire(...). */
    void gotoPhase(MixinEnvironment.Phase phase) {
        if (this.phaseConsumer == null) {
            throw new IllegalStateException("Mixin did not wire the service with a phase consumer");
        }
        this.phaseConsumer.accept(phase);
    }

    /** The transformer made by the factory Mixin offered this service during its start. */
    IMixinTransformer createTransformer() {
        IMixinTransformerFactory factory = this.getInternal(IMixinTransformerFactory.class);
        if (factory == null) {
            throw new IllegalStateException("Mixin offered no IMixinTransformerFactory");
        }
        return factory.createTransformer();
    }

    @Override
    protected ILogger createLogger(String name) {
        return new StderrLogger(name);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return this.container;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader().getResourceAsStream(name);
    }

    // --- IClassProvider

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, AgentMixinService.class.getClassLoader());
    }

    // --- IClassBytecodeProvider

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return this.getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return this.getClassNode(name, runTransformers, 0);
    }

    /** Reads the class file resource as it is on the classpath (there are no other transformers to run). */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        String resource = name.replace('.', '/') + ".class";
        byte[] bytes;
        try (InputStream in = loader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            bytes = in.readAllBytes();
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // --- IClassTracker

    /** Called by the agent's class file transformer for every class it sees defined. */
    void markLoaded(String name) {
        this.loaded.add(dotted(name));
    }

    @Override
    public void registerInvalidClass(String className) {
        this.invalid.add(dotted(className));
    }

    @Override
    public boolean isClassLoaded(String className) {
        return this.loaded.contains(dotted(className));
    }

    private static String dotted(String name) {
        return name.replace('/', '.');
    }

    @Override
    public String getClassRestrictions(String className) {
        return "";
    }
}
