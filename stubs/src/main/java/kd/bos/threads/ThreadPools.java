// Stand-in for the platform's ThreadPools (kd.bos), written from its callers in this module.
package kd.bos.threads;

import java.util.concurrent.*;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
    }
}
