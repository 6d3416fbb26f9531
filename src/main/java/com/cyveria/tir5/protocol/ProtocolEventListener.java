/*
 * Receives protocol events: state and mode changes, and disable-all commands.
 */
package com.cyveria.tir5.protocol;

public interface ProtocolEventListener {
	/**
	 * Called via invokeLater for state changes, synchronously for disable-all.
	 */
	public void handleProtocolEvent(ProtocolEvent e);
}
