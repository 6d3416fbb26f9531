/*
 * Empty marker interface that every listener type in this package extends.
 */
package com.cyveria.websingingtutor.lib.listeners;

public interface SSModelListener {
	
}
