package com.lb.library;

/**
 * Holds a cancelled state that is read under the instance lock, so any thread's read sees the
 * latest value written under the same lock.
 */
public class CancelFlag {
	
	/** True if the task was cancelled. */
	private boolean cancelled;
	
	/**
     * Returns whether the task was cancelled. A cooperative job can 
     * periodically check this flag and stop itself.
     */
    public synchronized boolean getCancelled(){
        return cancelled;
    }
}
