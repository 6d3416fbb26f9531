/*
 * Shows an IMAGE_AUDIO definition whose file is a zip holding an image and an mp3. The image sits
 * above a SoundPlayer in a modal, always-on-top dialog. show lists the zip entries to work out the
 * file paths inside a folder named after the zip without its extension. It extracts the archive
 * there only when either file is missing, then displays the image and plays the audio on a
 * separate thread while the dialog blocks. Closing the window stops and closes the player, and
 * show then joins the playback thread.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.common.ZipUtil;
import com.cyveria.sound.SoundPlayer;
import com.cyveria.tir5.dictionary.WordDefinition.Type;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageAudioWordDefinitionRenderer extends JDialog implements WordDefintionRenderer {
    private static final Log log = LogFactory.getLog(ImageAudioWordDefinitionRenderer.class);
    private JLabel imageLabel = new JLabel();
    public ImageAudioWordDefinitionRenderer(JFrame owner) {
        super(owner);
        setModal(true);
        setResizable(false);
        setAlwaysOnTop(true);

        getContentPane().add(imageLabel, BorderLayout.CENTER);
        getContentPane().add(soundPlayer, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                soundPlayer.stop();
                soundPlayer.close();

            }
        });

    }
    /**
     * Field initializers run before the constructor body, so the player already exists when the
     * constructor adds it, even though it is declared below.
     */
    private SoundPlayer soundPlayer = new SoundPlayer();
    private File soundFile = null;
    @Override
    public void show(WordDefinition definition, CenterScreenProvider provider) {
        if (definition.getType() != WordDefinition.Type.IMAGE_AUDIO) throw new IllegalArgumentException();
        // Only a path ending in .zip, in any letter case, is accepted.
        if (!definition.getFile().getAbsolutePath().toLowerCase().endsWith(".zip")) throw new IllegalArgumentException();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(definition.getFile());
            log.debug("zip file = " + definition.getFile().getAbsolutePath());
            String imageFile = "";
            String audioFile = "";
            String path = definition.getFile().getAbsolutePath();
            // For example, "/dict/lake.zip" becomes "/dict/lake", the extraction folder.
            path = path.substring(0, path.length() - ".zip".length());
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                log.debug("next entry name = " + entry.getName());
                // An entry ending in mp3 counts as audio and any other entry counts as the image;
                // when several match, the last one listed wins.
                if (entry.getName().toLowerCase().endsWith("mp3")) {
                    //audio
                    audioFile = path + "/" + entry.getName();

                } else {
                    //image
                    imageFile = path + "/" + entry.getName();
                }
            }
            log.debug("image file = " + imageFile);
            log.debug("audio file = " + audioFile);
            // Extraction is skipped when both target files already exist, so later shows reuse the
            // files extracted the first time.
            if (!new File(audioFile).exists() || !new File(imageFile).exists())
                ZipUtil.unzipToFolder(zipFile, new File(path));
            zipFile.close();

            imageLabel.setIcon(new ImageIcon(imageFile));
            pack();
            setTitle("TIR Dictionary - " + definition.getWord());
            provider.centerWindowOnScreen(this);




            // Set before the playback thread starts, and read by that thread.
            soundFile = new File(audioFile);
            Runnable r = new Runnable() {

                public void run() {
                    if (soundFile != null) {
                        soundPlayer.open(soundFile);
                        soundPlayer.play();
                    }

                }
            };

            Thread th = new Thread(r);
            th.start();
            // Playback is started first because the modal setVisible returns only after the dialog
            // closes.
            setVisible(true);
            try {
                th.join();
            } catch (Exception e) {

            }
        } catch (Exception e) {
            log.error("Error loading image or audio", e);
        } finally {
            if (zipFile != null) try { zipFile.close(); } catch (Exception e) { }
        }
    }
}
