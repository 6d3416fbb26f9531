/*
 * Callback pair: beforeDestroy receives the model and facade, and afterDestroyed takes no
 * arguments.
 */
package com.cyveria.websingingtutor.lib;

public interface SSDestroyListener {
	public void beforeDestroy(SSModel model, SSFacade facade);
	public void afterDestroyed();
}
