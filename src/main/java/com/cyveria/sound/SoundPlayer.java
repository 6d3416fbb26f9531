/*
 * A Swing panel that places SoundPlayerControls at its bottom edge and forwards open, close, play,
 * stop, pause and seek calls to the shared SoundPlayerComponent. As that component's
 * NativeSoundListener, it passes time updates and stop requests to the controls. State changes
 * reach the controls through the SoundPlayerListener registration.
 */
package com.cyveria.sound;

import com.cyveria.websingingtutor.lib.SSFacade;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoundPlayer extends JPanel implements NativeSoundListener {

    private static final Log log = LogFactory.getLog(SoundPlayer.class);

    public enum State {NOT_INITED, INITED, STOPPED, PLAYING, PAUSED}


    private SoundPlayerControls controlPanel;
    private SoundPlayerComponent playerComponent;

    public SoundPlayer() {
        super();
        initialize();
    }

    private void initialize() {
        this.setLayout(new BorderLayout());

        // The factory creates the component on its first call and returns that same instance to
        // every later SoundPlayer.
        playerComponent = SoundPlayerFactory.getSoundPlayer(SSFacade.getInstance());

        playerComponent.addNativeSoundListener(this);

        // The controls' constructor calls back into addSoundPlayerListener, so the component must
        // already be set before this line.
        controlPanel = new SoundPlayerControls(SoundPlayer.this);
        this.add(controlPanel, BorderLayout.SOUTH);

        // The controls are already registered from their constructor; with the shown components
        // the set keeps a single entry.
        this.addSoundPlayerListener(controlPanel);
    }

    public boolean open(File file) {
        boolean res = playerComponent.openFile(file);
        // Runs whether or not the open succeeded; if the slider was elsewhere, its change listener
        // sends setPosition(0) to the component.
        controlPanel.getPositionSlider().setValue(0);
        return res;

    }

    /**
     * Always reports true, since closeFile returns nothing.
     */
    public boolean close() {
        playerComponent.closeFile();
        return true;
    }

    public boolean play() {
        return playerComponent.play();
    }

    public boolean stop() {
        return playerComponent.stop();
    }

    public boolean pause() {
        return playerComponent.pause();
    }

    public boolean setPosition(double newTime) {
        log.debug("set position to " + newTime);
        return playerComponent.setPosition(newTime);
    }

    public void doStopPlaying() {
        controlPanel.doStop();
    }

    public void updateTime(double currentTime, double totalTime) {
        controlPanel.updateTime(currentTime, totalTime);
    }

    public void addSoundPlayerListener(SoundPlayerListener listener) {
        playerComponent.addSoundPlayerListener(listener);
    }

}
