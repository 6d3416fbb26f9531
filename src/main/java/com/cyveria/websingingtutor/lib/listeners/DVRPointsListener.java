/*
 * Model listener that receives the model and an array of SPLPoint values through DVRSPLUpdated.
 */
package com.cyveria.websingingtutor.lib.listeners;

import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSModel;

public interface DVRPointsListener extends SSModelListener {
	void DVRSPLUpdated(SSModel m, SPLPoint[] points);
}
