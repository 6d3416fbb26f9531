package com.cyveria.singsong.cat.listeners;

/**
 * Общий интерфейс слушателей модели.
 * 
 */
public interface CATModelListener
{
}
