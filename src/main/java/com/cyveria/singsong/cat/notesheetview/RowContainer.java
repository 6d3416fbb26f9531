/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyveria.singsong.cat.notesheetview;

public class RowContainer {
}
