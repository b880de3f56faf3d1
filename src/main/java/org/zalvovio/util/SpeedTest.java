/*
 * Measures how many strings a fixed number of threads can add to lists within a fixed time.
 * runTest starts numThreads workers that share one start time; each reports its list size through
 * the synchronized threadFinished, and runTest polls until all workers have reported, then returns
 * the summed count.
 */
package org.zalvovio.util;

import java.util.ArrayList;

public class SpeedTest {
    int numThreads = 8;
    /**
     * Volatile so the polling loop in runTest sees the increments made from worker threads.
     */
    volatile int threadsFinished = 0;
    int totalCount = 0;
    int runDuration = 400;

    public SpeedTest() {
    }

    public int runTest() {
        threadsFinished = 0;
        totalCount = 0;
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < numThreads; i++) {
            TestThread t = new TestThread(this, this, startTime);
            t.start();
        }
        // Rechecks every 50 ms; the sum is complete only once every worker has called
        // threadFinished.
        while (numThreads > threadsFinished) {
            try {
                Thread.currentThread().sleep(50);
            } catch (Exception e) {
            }
        }
        return totalCount;
    }

    public synchronized void threadFinished(int count) {
        totalCount += count;
        threadsFinished++;
    }

    static class TestThread extends Thread {
        long startTime = 0;
        SpeedTest parent = null;
        private final SpeedTest owner;

        public TestThread(SpeedTest test, SpeedTest parent, long startTime) {
            super();
            this.owner = test;
            this.parent = parent;
            this.startTime = startTime;
        }

        public void run() {
            ArrayList testCrap = new ArrayList();
            int i = 0;
            // Time is measured from the shared start, so a worker started later gets slightly less
            // time than the first.
            while ((System.currentTimeMillis() - startTime) < owner.runDuration) {
                testCrap.add("Value" + (i * Math.random()));
                i++;
            }
            parent.threadFinished(testCrap.size());
        }
    }
}
