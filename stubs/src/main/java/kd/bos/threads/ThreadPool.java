// Stand-in for the platform's ThreadPool (kd.bos), written from its callers in this module.
package kd.bos.threads;

import java.util.concurrent.*;

public class ThreadPool {
    private final ExecutorService executor;

    public ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
