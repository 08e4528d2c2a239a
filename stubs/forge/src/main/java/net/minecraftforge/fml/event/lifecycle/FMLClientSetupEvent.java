// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: client setup, after common setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.Executor;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(Executor mainThread) {
        super(mainThread);
    }
}
