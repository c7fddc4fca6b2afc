/*
 * Stand-in for the platform's thread pools: tasks run with a copy of the submitting thread's
 * request context.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.context.RequestContext;

public class ThreadPools {

    public static ExecutorService newExecutorService(String name, int size) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            r -> {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName(name + "-" + t.getName());
                t.setDaemon(true);
                return t;
            }) {
            @Override
            public void execute(Runnable command) {
                RequestContext ctx = RequestContext.get();
                super.execute(() -> {
                    RequestContext.copyAndSet(ctx);
                    command.run();
                });
            }
        };
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
