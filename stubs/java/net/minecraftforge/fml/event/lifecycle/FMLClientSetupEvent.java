package net.minecraftforge.fml.event.lifecycle;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for Forge 47's FMLClientSetupEvent (not the real class): work that mods enqueue runs
 * on the main thread once the loader calls runEnqueuedWork; a failure there stops the loading.
 */
public class FMLClientSetupEvent extends Event {
    private final Queue<Runnable> work = new ConcurrentLinkedQueue<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    public void runEnqueuedWork() {
        for (Runnable task; (task = work.poll()) != null; ) task.run();
    }
}
