/*
 * Three note densities, chosen from the largest per-tact note count.
 */
package com.cyveria.singsong.cat.notesheetview;

public enum Shallowness {
    NORMAL, SHALLOW, VERY_SHALLOW
}
