/*
 * Replacement of outside code: xUtils 2's PriorityExecutor: a thread pool whose waiting tasks run
 * highest priority first, in order of arrival among equals.
 */
package com.lidroid.xutils.task;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityExecutor implements Executor {

    private final ThreadPoolExecutor pool;

    private final AtomicLong sequence = new AtomicLong();

    public PriorityExecutor(int poolSize) {
        pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
    }

    public boolean isBusy() {
        return pool.getActiveCount() >= pool.getCorePoolSize();
    }

    @Override
    public void execute(Runnable runnable) {
        execute(runnable, 0);
    }

    public void execute(Runnable runnable, int priority) {
        pool.execute(new Entry(runnable, priority, sequence.getAndIncrement()));
    }

    private static class Entry implements Runnable, Comparable<Entry> {
        final Runnable runnable;
        final int priority;
        final long sequence;

        Entry(Runnable runnable, int priority, long sequence) {
            this.runnable = runnable;
            this.priority = priority;
            this.sequence = sequence;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Entry other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }
}
