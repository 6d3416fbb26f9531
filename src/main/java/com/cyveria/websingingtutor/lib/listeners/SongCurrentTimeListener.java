/*
 * Model listener that receives one double time value through currentTimeUpdated.
 */
package com.cyveria.websingingtutor.lib.listeners;

public interface SongCurrentTimeListener extends SSModelListener {
	void currentTimeUpdated(double time);
}
