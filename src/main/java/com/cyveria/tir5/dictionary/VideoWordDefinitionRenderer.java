/*
 * Plays a VIDEO definition in a modal, always-on-top 640x480 dialog whose VideoPlayer fills the
 * grid cell inside a 10-pixel margin. show opens and starts the file, then shows the dialog. Once
 * the modal dialog returns, show stops and closes the player and disposes the dialog.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.video.VideoPlayer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VideoWordDefinitionRenderer extends JDialog implements WordDefintionRenderer {
    private static final Log log = LogFactory.getLog(VideoWordDefinitionRenderer.class);
    private VideoPlayer player;
    public VideoWordDefinitionRenderer(JFrame owner) {
        super(owner);
        setModal(true);
        setAlwaysOnTop(true);
        setSize(new Dimension(640, 480));
        getContentPane().setLayout(new GridBagLayout());
        player = new VideoPlayer();
        getContentPane().add(player,
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }
    @Override
    public void show(WordDefinition definition, CenterScreenProvider provider) {
        this.setTitle("TIR Dictionary - " + definition.getWord());
        pack();
        // pack sizes the dialog to the player's preferred size; this line puts back the fixed
        // 640x480.
        setSize(new Dimension(640, 480));
        player.open(definition.getFile());
        provider.centerWindowOnScreen(this);
        player.play();

        setVisible(true);

    // Runs only after the user closes the dialog, since the modal setVisible blocks until then.
    player.stop();
    player.close();
        dispose();


    }
}
