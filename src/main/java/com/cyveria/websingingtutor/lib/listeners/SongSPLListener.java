/*
 * Model listener with two callbacks: SPLUpdated passes an SPLPoint array, and clearSPL passes only
 * the model.
 */
package com.cyveria.websingingtutor.lib.listeners;

import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSModel;

public interface SongSPLListener extends SSModelListener {
	void SPLUpdated(SSModel m, SPLPoint[] points);
	void clearSPL(SSModel m);
}
