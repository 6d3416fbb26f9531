/*
 * Model listener that is told an int property identifier and an Object value, along with the
 * model.
 */
package com.cyveria.websingingtutor.lib.listeners;

import com.cyveria.websingingtutor.lib.SSModel;

public interface SongPropertyListener extends SSModelListener {
	void propertyChanged(SSModel m, int property, Object value);
}
