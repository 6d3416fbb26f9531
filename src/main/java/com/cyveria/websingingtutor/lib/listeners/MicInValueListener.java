/*
 * Model listener that is handed a single double value through currentMicInValue.
 */
package com.cyveria.websingingtutor.lib.listeners;

public interface MicInValueListener extends SSModelListener {
	void currentMicInValue(double value);
}
