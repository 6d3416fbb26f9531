/*
 * Holds one package-private boolean flag, SMV_SMART_RESOLUTION, false by default.
 */
package com.cyveria.singsong.cat.notesheetview;

public class SMVConfiguration {
	boolean SMV_SMART_RESOLUTION;

}
