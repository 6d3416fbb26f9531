/*
 * Defines the lifecycle of an add-on that listens to the model: init hands it the model and
 * facade, and disposeSS releases them.
 */
package com.cyveria.websingingtutor.extend;

import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SSModelListener;

public interface SingSongExtension  extends SSModelListener {

	public void init(SSModel model, SSFacade facade);

	public void disposeSS();
}
