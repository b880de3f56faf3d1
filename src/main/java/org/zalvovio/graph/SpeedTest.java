/*
 * Counts how many strings numThreads worker threads can append to lists within runDuration ms of a
 * shared start time. Each TestThread reports its list size through synchronized threadFinished,
 * and runTest polls every 50 ms until all have reported, then returns the summed count.
 */
package org.zalvovio.graph;

import java.util.ArrayList;

public class SpeedTest {
	int numThreads = 8;
	volatile int threadsFinished = 0;
	int totalCount = 0;
	int runDuration = 400;
	
	public int runTest(){
		threadsFinished = 0;
		totalCount = 0;
		long startTime = System.currentTimeMillis();
		for(int i = 0; i < numThreads; i++){
			TestThread t = new TestThread(this, this, startTime);
			t.start();
		}
		// threadsFinished is volatile so this poll sees each worker's increment.
		while(numThreads > threadsFinished){
			try{
				Thread.currentThread().sleep(50);
			}
			catch(Exception e){}
		}
		return totalCount;
	}
	
	public synchronized void threadFinished(int count){
		totalCount += count;
		threadsFinished++;
	}
	
	static class TestThread extends Thread{
		long startTime = 0;
		SpeedTest parent = null;
		private final SpeedTest test;
		public TestThread(SpeedTest test, SpeedTest parent, long startTime){
			this.test = test;
			this.parent = parent;
			this.startTime = startTime;
		}
		
		public void run(){
			ArrayList testCrap = new ArrayList();
			int i = 0;
			
			while(System.currentTimeMillis() - startTime < test.runDuration){
				testCrap.add("Value" + i * Math.random());
				i++;
			}
			parent.threadFinished(testCrap.size());
		}
	}
}
