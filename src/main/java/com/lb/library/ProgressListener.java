package com.lb.library;

/**
 * Notifies about a progress by returning the progress step that represent 
 * the current progress.
 */
public interface ProgressListener {
	
    /**
     * Called by the worker to notify about a new step. 
     * @param step The last step passed by the worker. You will need to keep track on the actual progress.
     */
    void onProgress(int step);
}
