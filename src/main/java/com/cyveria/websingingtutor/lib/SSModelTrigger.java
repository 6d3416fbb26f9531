/*
 * Pairs an int property identifier with an action that takes a model and a value.
 */
package com.cyveria.websingingtutor.lib;

public interface SSModelTrigger {
	int getTriggerProperty();
	void execute(SSModel m, Object value);
}
