package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.IDrawableObject;

/**
 * Интерфейс, описывающий отрисовываемую в нотном стане ноту.
 * 
 */
public interface INote extends IDrawableObject
{
    int getBaseLineOffset();

    int getNoteLine();
}
