/*
 * Stacks a progress bar that shows the live microphone value above a slider that holds the mic
 * level setting. setMicValue may be called from any thread and hands the update to the Swing event
 * thread, while the other methods read, set and observe the slider's level. Protocol events enable
 * the slider in every listed state and disable it on DISABLE_ALL.
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class MicLevelPanel extends JPanel implements ProtocolEventListener
{

    private MicLevelProgressBar progressBar;
    private MicLevelSlider slider;

    public MicLevelPanel(TIR5Facade facade)
    {
        setOpaque(false);
        progressBar = new MicLevelProgressBar();
        slider = new MicLevelSlider();

        setLayout(new BorderLayout());
        add(progressBar, BorderLayout.NORTH);
        add(slider, BorderLayout.SOUTH);

        if (facade != null)
            facade.getProtocolEnforcement().addProtocolListener(this);
    }

    /**
     * Setting the level here notifies the slider's change listeners when the value changes.
     */
    public void setMicLevel(int level)
    {
        slider.setValue(level);
    }

    public int getMicLevel()
    {
        return slider.getValue();
    }
    /**
     * True only while a queued update runs on the event thread; a setMicValue call made in that
     * window is dropped, not queued.
     */
    volatile boolean micValueUpdating = false;

    public void setMicValue(final int value)
    {
        if (!micValueUpdating)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    micValueUpdating = true;
                    progressBar.setValue(value);
                    micValueUpdating = false;
                }
            });
        }
    }

    /**
     * Listeners are attached to the slider, so they see level settings, not the incoming mic
     * values.
     */
    public void addMicLevelChangeListener(ChangeListener listener)
    {
        slider.addChangeListener(listener);
    }

    public void handleProtocolEvent(ProtocolEvent e)
    {
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED)
        {
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED)
            {
                slider.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED)
            {
                slider.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING)
            {
                slider.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING)
            {
                slider.setEnabled(true);
            }
            if (e.getParameters()[1] == ProtocolEnforcement.ProtocolMode.DEBUG)
            {
                slider.setEnabled(true);
            }
        }
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL)
        {
            slider.setEnabled(false);
        }
    }
}
