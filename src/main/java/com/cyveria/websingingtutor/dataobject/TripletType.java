/*
 * Marks a note's place in a triplet, or none.
 */
package com.cyveria.websingingtutor.dataobject;

public enum TripletType {
    NONE,
    BEGINNING,
    MIDDLE,
    ENDING;
}
