/*
 * Callback that TIR5Model.setProperty runs synchronously with the old and new value.
 */
package com.cyveria.tir5.mainscreen;

public interface TIR5PropertyTrigger {
    void execute(int property, Object oldValue, Object value);
}
