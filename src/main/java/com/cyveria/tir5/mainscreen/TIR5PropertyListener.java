/*
 * Receives TIR5Model property changes on pool threads, except changes this listener made.
 */
package com.cyveria.tir5.mainscreen;

public interface TIR5PropertyListener extends TIR5ModelListener{
    void propertyChanged(TIR5Model model, int property, Object value);
}
