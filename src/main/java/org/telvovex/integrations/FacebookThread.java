/*
 * A single worker thread that runs queued Runnables one at a time, oldest first. Other threads
 * hand work over through queueEvent, which appends under the queue's lock and wakes the worker.
 * The loop never ends by itself; an interrupt while waiting stops the thread.
 */
package org.telvovex.integrations;

import java.util.ArrayList;

class FacebookThread extends Thread {
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();		
	
	@Override
	public void run() {
		try {
			// An interrupt thrown by wait escapes guardedRun and simply lets run return, ending
			// the thread.
			guardedRun();			
		} catch (InterruptedException e) {
			
		}
	}
	
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized(mEventQueue) {
        	mEventQueue.add(r);
            // Wakes the worker if it is blocked in wait inside guardedRun.
            mEventQueue.notifyAll();            
        }        
    }
    
    private void guardedRun() throws InterruptedException {    	    	        
        while (true) {
            Runnable event = null;

            synchronized (mEventQueue) {
                // Take the oldest queued event, or wait until one is queued
                if (mEventQueue.size() != 0) { 
                    event = mEventQueue.remove(0);
                }                              
                    
                if (event == null) {    
                	// Waiting releases the lock so queueEvent can add work; after waking, the loop
                	// checks the queue again.
                	mEventQueue.wait();                    
                }
            }
                
            if (event != null) {                
                // Runs outside the lock, so a slow event never blocks callers of queueEvent.
                event.run();
            }
        }           
    }
}
