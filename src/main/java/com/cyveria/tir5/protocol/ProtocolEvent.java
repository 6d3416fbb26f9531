package com.cyveria.tir5.protocol;

/**
 * Carries a type and the varargs array. For STATE_MODE_CHANGED the parameters are state then mode,
 * and state is null in DEBUG.
 */
public class ProtocolEvent {
	
	
	public enum ProtocolEventType {
		STATE_MODE_CHANGED, DISABLE_ALL;
	}

	private ProtocolEventType eventType;
	private Object[] parameters;
	
	/**
	 * 
	 * @return the event type (enumeration specific to ProtocolEvent)
	 */
	public ProtocolEventType getEventType() {
		return eventType;
	}

	/**
	 * 
	 * @return the parameter list (variable types)
	 */
	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * Constructs this ProtocolEvent
	 * @param eventType - type of event (enumeration specific to ProtocolEvent)
	 * @param parameters - see getParameters()
	 */
	public ProtocolEvent(ProtocolEventType eventType, Object... parameters) {
		this.eventType = eventType;
		this.parameters = parameters;
	}
}
