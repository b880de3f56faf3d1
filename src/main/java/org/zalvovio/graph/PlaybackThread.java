/*
 * Steps the StateController's current row in step with wall-clock time, reading the Time column as
 * seconds. start() runs the loop only if the constructor found that column, and otherwise shows a
 * message box. run() advances one row whenever the real time since the anchors exceeds the log
 * time since them divided by the speed. pause, resumePlayback and playbackStartPosChanged reset
 * those anchors from the UI thread, and requestStop ends the loop.
 */
package org.zalvovio.graph;

import java.awt.Frame;
import java.util.Iterator;

public class PlaybackThread extends Thread{
	StateController state = null;
	DataColumn timeCol = null;
	// Set from the UI thread and read by the run loop, hence volatile.
	volatile boolean playback = true;
	volatile boolean paused = false;
	volatile long startTime = 0;
	volatile long logStartTime = 0;
	volatile double playbackSpeed = 1.0; 
	
	
	public PlaybackThread(StateController state, double speed){
		this(state);
		setPlaybackSpeed(speed);
	}
	
	public PlaybackThread(StateController state){
		this.state = state;
		// locate TIME column
		Iterator it = state.getDataSet().iterator();
		while(it.hasNext()){
			DataColumn col = (DataColumn)it.next(); 
			// Matches case-insensitively and keeps the first such column; timeCol stays null when
			// none matches.
			if (col.getColumnName().equalsIgnoreCase("Time")){
				this.timeCol = col;
				break;
			}
		}
	}
	
	public void setPlaybackSpeed(double speed){
		this.playbackSpeed = speed;
	}
	
	public void start(){
		paused = false;
		if(timeCol != null){
			super.start();
		}
		else{
			Frame owner = new Frame("");
			MsgBox message = new MsgBox(owner,"No Time Column found!\nPlayback unavailable for this log", false);
			if(message.id)
				System.out.println("Ok pressed");
			message.dispose();   
			owner.dispose();
		}
	}
	
	
	public void requestStop(){
		playback = false;
	}
	
	public void playbackStartPosChanged(){
		startTime = System.currentTimeMillis();
		logStartTime = (long)(1000 * (Double.parseDouble((String)timeCol.get(state.getCurrentIndex()))));
	}
	
	public void pause(){
		// Toggles paused; the run loop keeps going and moves no row while paused.
		paused = !paused;
	}
	
	public void resumePlayback(){
		startTime = System.currentTimeMillis();
		logStartTime = (long) (1000 * (Double.parseDouble((String)timeCol.get(state.getCurrentIndex()))));
		paused = false;
	}
	
	public void run(){
		startTime = System.currentTimeMillis();
		logStartTime = (long) (1000 * (Double.parseDouble((String)timeCol.get(state.getCurrentIndex()))));
		while(playback){
			long logCurrentTime = (long) (1000 * (Double.parseDouble((String)timeCol.get(state.getCurrentIndex()))));
			// With rows at 10.0 s and 10.5 s and speed 2.0, logTimeDelta is 500 / 2 = 250 ms, so
			// the row advances after 250 ms of real time; at most one row moves per iteration.
			long logTimeDelta = (long)((logCurrentTime - logStartTime)/ playbackSpeed);
			long realTimeDelta = System.currentTimeMillis() - startTime;
			// While paused, the anchors follow the current row on every tick, so elapsed time
			// starts again from zero on resume.
			if (paused){
				startTime = System.currentTimeMillis();
				logStartTime = (long) (1000 * (Double.parseDouble((String)timeCol.get(state.getCurrentIndex()))));
			}
			if (!paused && realTimeDelta > logTimeDelta){
				state.incrementIndex();
			}
			try{
				long sleepTime = 20;
				if (playbackSpeed > 2.0)
					sleepTime= 4;
				Thread.currentThread().sleep(sleepTime);
			}
			catch(Exception e){
				
			}
		}
	}
	
	
}
