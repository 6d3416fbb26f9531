package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.guicontrols.TirSpinner;

/**
 * Shows the tempo spinner's current value over a fixed background image, and repaints on each
 * spinner change, as KeyView does for the key.
 */
public class TempoView extends KeyView
{

    public TempoView(TirSpinner spinner)
    {
        super(spinner, "/southpanel/tempoview/background.png");
    }

    @Override
    protected String getText(int value)
    {
        return String.valueOf(value);
    }
}
