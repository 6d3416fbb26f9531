package com.cyveria.singsong.cat.listeners;

/**
 * Слушатель, который сообщает об изменении свойств.
 * 
 */
public interface CATPropertyListener extends CATModelListener
{
    /**
     * propertyId identifies the changed property, and newValue carries its new value.
     */
    void catPropertyChanged(int propertyId, Object newValue);
    
}
