// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: setup on both sides, after registration.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.Executor;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(Executor mainThread) {
        super(mainThread);
    }
}
