/*
 * Tracks one boolean outcome across threads: a caller in the same package invokes
 * operationComplete, waiters block on the object's monitor until complete is set, and the last
 * listener set is told the result.
 */
package com.cyveria.websingingtutor.lib;

 /**
 * The result of an asynchronous operation. A {@link SSFOperationFutureListener}
 * is notified about the result when the operation is complete, and threads
 * may wait for completion with {@link #awaitUninterruptibly()}.
 */
public class SSFOperationFuture {
	private boolean complete;
	
	private boolean result;
	
	/**
	 * Returns whether the operation has completed.
	 */
	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * The listener is read under the lock but called outside it; setListener checks complete under
	 * the same lock, so a listener runs either here or there.
	 */
	void operationComplete(boolean result){
		this.result = result;
		SSFOperationFutureListener currentListener;
		synchronized (this) {
			complete = true;
			notifyAll();
			currentListener = listener;
		}
		
		if (currentListener != null) {
			currentListener.operationComplete(result);
		} 
	}
	
	private SSFOperationFutureListener listener;
	
	public void setListener(SSFOperationFutureListener listener) {
		boolean shouldInvokeListener = false;
        synchronized (this) {
            this.listener = listener;
            shouldInvokeListener = complete;
        }

        if (shouldInvokeListener) {
        	listener.operationComplete(result);
        }
	}
	
	public void awaitUninterruptibly(){
			synchronized (this) {
                while (!complete) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    	// Interrupts are only printed, and the loop keeps waiting until
                    	// completion.
                    	e.printStackTrace();
                    }
                }
            }
	}
	
	public void awaitUninterruptibly(long timeout){
		long startTime = System.currentTimeMillis();
        long waitTime = timeout;
		synchronized (this) {
            while (!complete) {
            	// The remaining time is recomputed after every wake-up, so a timeout of 1000 with
            	// a wake-up at 400 ms waits 600 more; zero or less returns without waiting.
            	waitTime = timeout - (System.currentTimeMillis() - startTime);
                if (waitTime <= 0) {
                	break;
                }
                
                try {
                    wait(waitTime);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
        }
	}
	public boolean getResult() {
		return result;
	}
}
