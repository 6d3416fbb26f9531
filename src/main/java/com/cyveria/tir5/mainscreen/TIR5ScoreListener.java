/*
 * Receives the model's score after setScore, on a pool thread.
 */
package com.cyveria.tir5.mainscreen;

public interface TIR5ScoreListener extends TIR5ModelListener{
    void scoreUpdated(double score);
}
