/*
 * Package-private marker type; TIR5Model sorts listeners by the subinterfaces they implement.
 */
package com.cyveria.tir5.mainscreen;

interface TIR5ModelListener {
}
