/*
 * Provides the clear, rewind, play, stop and record buttons, which send commands to the SSFacade
 * handed over by init, and keeps their enabled states in step with protocol events. All five
 * buttons start disabled, and within this class only handleProtocolEvent turns them on, according
 * to the state and mode it is given. init must run before any button is pressed, because the
 * handlers and currentTimeUpdated use the model and facade it stores; disposeSS undoes it.
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.guicontrols.RoundedButton;
import com.cyveria.tir5.guicontrols.SignedPanel;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFOperationFuture;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongCurrentTimeListener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ControlPanel extends JPanel implements SingSongExtension, ProtocolEventListener, SongCurrentTimeListener
{

    private static final Log log = LogFactory.getLog(ControlPanel.class);
    private RoundedButton rewindButton;
    /**
     * Declared as JButton although each is built as a RoundedButton; only rewindButton keeps the
     * RoundedButton type, which currentTimeUpdated needs for setEnabledFlag.
     */
    private JButton playButton, stopButton, recordButton, clearButton;
    private SSFacade ssfacade;
    private SSModel ssmodel;
    private TIR5Facade facade;
    /**
     * Chooses what the play button starts: fireStartPlaySample when true, fireStartPlay when
     * false.
     */
    private boolean playSample=false;

    public ControlPanel(TIR5Facade facade)
    {

        this.facade = facade;
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        clearButton = new RoundedButton(6);
        clearButton.setEnabled(false);
        clearButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ssfacade.fireClearSPL();
            }
        });

        rewindButton = new RoundedButton(7);
        rewindButton.setEnabled(false);
        rewindButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ssfacade.fireRewind();
            }
        });

        playButton = new RoundedButton(8);
        playButton.setEnabled(false);
        playButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Protocol controls are switched off when the cursor is at the end or at least 0.3
                // of time remains. With total 10.0 and current 9.8 only 0.2 remains, so unless the
                // cursor reports END they are left as they are.
                if (ssmodel.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.END || ssmodel.getTotalTime() - ssmodel.getCurrentTime() >= 0.3)
                {
                    facade.getProtocolEnforcement().disableAll();
                }
                // At the end the time is reset to 0, so playback restarts from the beginning.
                if (ssmodel.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.END)
                {
                    ssmodel.setCurrentTime(0);
                }
                if (playSample)
                {
                    ssfacade.fireStartPlaySample();
                }
                else
                {
                    ssfacade.fireStartPlay();
                }
            }
        });

        stopButton = new RoundedButton(9);
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Disabled first so a second press cannot issue another stop while this one runs.
                stopButton.setEnabled(false);
                SSFOperationFuture future = ssfacade.fireStop();
                // Waits until the stop operation finishes; on a false result the button is
                // re-enabled so the stop can be tried again.
                future.awaitUninterruptibly();
                if (!future.getResult())
                {
                    stopButton.setEnabled(true);
                }
            }
        });

        recordButton = new RoundedButton(10);
        recordButton.setEnabled(false);
        recordButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Controls are disabled and the SPL cleared before recording starts.
                facade.getProtocolEnforcement().disableAll();
                ssfacade.fireClearSPL();
                ssfacade.fireStartRecord();

            }
        });

        add(new SignedPanel(clearButton, "CLEAR"));
        add(new SignedPanel(rewindButton, "REWIND"));
        add(new SignedPanel(playButton, "PLAY"));
        add(new SignedPanel(stopButton, "STOP"));
        add(new SignedPanel(recordButton, "RECORD"));

        // With a null facade no protocol listener is registered, so nothing in this class enables
        // the buttons.
        if (facade != null)
            facade.getProtocolEnforcement().addProtocolListener(this);
    }

    /**
     * Reverses init: the panel stops listening to the model and drops both references, so init
     * must run again before the buttons or time updates are used.
     */
    public void disposeSS()
    {
        ssmodel.removeListener(this);
        ssfacade = null;
        ssmodel = null;
    }

    /**
     * Stores the model and facade that all button handlers use, and registers for current-time
     * updates.
     */
    public void init(SSModel model, SSFacade facade)
    {
        ssfacade = facade;
        ssmodel = model;
        ssmodel.addListener(this);
    }

    public void setPlaySample(boolean playSample)
    {
        log.debug("set play sample to " + playSample);
        this.playSample = playSample;
    }

    /**
     * Parameter 0 carries the protocol state and parameter 1 the mode. The checks are separate
     * ifs, so the DEBUG check runs last and enables every button whatever the state, even while
     * PLAYING.
     */
    public void handleProtocolEvent(ProtocolEvent e)
    {
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED)
        {
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED)
            {
                rewindButton.setEnabled(false);
                playButton.setEnabled(false);
                stopButton.setEnabled(false);
                recordButton.setEnabled(false);

                clearButton.setEnabled(false);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED)
            {
                rewindButton.setEnabled(true);
                playButton.setEnabled(true);
                stopButton.setEnabled(false);
                recordButton.setEnabled(true);

                clearButton.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING)
            {
                rewindButton.setEnabled(false);
                playButton.setEnabled(false);
                stopButton.setEnabled(true);
                recordButton.setEnabled(false);

                clearButton.setEnabled(false);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING)
            {
                rewindButton.setEnabled(false);
                playButton.setEnabled(false);
                stopButton.setEnabled(true);
                recordButton.setEnabled(false);

                clearButton.setEnabled(false);
            }
            if (e.getParameters()[1] == ProtocolEnforcement.ProtocolMode.DEBUG)
            {
                rewindButton.setEnabled(true);
                playButton.setEnabled(true);
                stopButton.setEnabled(true);
                recordButton.setEnabled(true);

                clearButton.setEnabled(true);
            }
        }
        // Switches off every button regardless of state or mode.
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL)
        {
            rewindButton.setEnabled(false);
            playButton.setEnabled(false);
            stopButton.setEnabled(false);
            recordButton.setEnabled(false);

            clearButton.setEnabled(false);
        }
    }

    /**
     * The model's cursor position, not the time value, decides here: rewind is flagged off only at
     * BEGINNING, where there is nothing to rewind, and on everywhere else, through setEnabledFlag
     * rather than setEnabled.
     */
    public void currentTimeUpdated(double time)
    {
        if (ssmodel.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.BEGINNING)
        {
            rewindButton.setEnabledFlag(false);
        }
        else
        {
            rewindButton.setEnabledFlag(true);
        }
    }
}
