package com.cyveria.singsong.cat.listeners;

/**
 * Слушатель, который сообщает об изменении очков.
 * 
 */
public interface CATScoreListener extends CATModelListener
{
    /**
     * newScore is the score value after the update.
     */
    void scoreUpdated(double newScore);
}
