/*
 * Receives the boolean outcome of an SSFOperationFuture once it completes.
 */
package com.cyveria.websingingtutor.lib;

public interface SSFOperationFutureListener {
	void operationComplete(boolean success);
}
