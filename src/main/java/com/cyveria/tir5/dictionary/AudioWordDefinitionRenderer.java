/*
 * Plays an AUDIO word definition in a modal, always-on-top dialog whose only content is a
 * SoundPlayer component. show starts playback on a separate thread, then opens the dialog, which
 * blocks the caller until it is closed. Closing the window stops and closes the player, and show
 * then waits for the playback thread to end.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.sound.SoundPlayer;
import com.cyveria.tir5.dictionary.WordDefinition.Type;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudioWordDefinitionRenderer extends JDialog implements WordDefintionRenderer {
    private static final Log log = LogFactory.getLog(AudioWordDefinitionRenderer.class);
    private SoundPlayer soundPlayer = new SoundPlayer();
    /**
     * Set by show before the playback thread starts, and read by that thread.
     */
    private File soundFile = null;
    public AudioWordDefinitionRenderer(JFrame owner) {
        super(owner);
        setModal(true);
        setAlwaysOnTop(true);
        setResizable(false);

        getContentPane().add(soundPlayer);
        pack();

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                soundPlayer.stop();
                soundPlayer.close();

            }
        });
    }
    @Override
    public void show(WordDefinition definition, CenterScreenProvider provider) {
        // A definition of any other type is ignored silently rather than rejected.
        if (definition.getType() != WordDefinition.Type.AUDIO) return;

        this.setTitle("TIR Dictionary - " + definition.getWord());
        provider.centerWindowOnScreen(this);
        soundFile = definition.getFile();
        Runnable r = new Runnable() {

            public void run() {
                if (soundFile != null) {
                    soundPlayer.open(soundFile);
                    soundPlayer.play();
                }

            }
        };

        // Playback must start before setVisible, because the modal setVisible does not return
        // until the dialog closes.
        Thread th = new Thread(r);
        th.start();
        setVisible(true);
        try {
            th.join();
        } catch (Exception e) {

        }
    }
}
