package com.cyveria.singsong.cat.listeners;

import com.cyveria.singsong.cat.VocalRange;

/**
 * Слушатель, который сообщает об изменении диапазона голоса
 * 
 */
public interface CATVRListener
{
    /**
     * Called on cancellation, when no new VocalRange is delivered.
     */
    public void dvrProcessCanceled();
    public void dvrProcessFinished(VocalRange newValue);
}
