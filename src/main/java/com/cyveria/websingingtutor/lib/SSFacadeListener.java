/*
 * Single callback, singSongInitialized, with no arguments or return value.
 */
package com.cyveria.websingingtutor.lib;

public interface SSFacadeListener {
	void singSongInitialized();
}
