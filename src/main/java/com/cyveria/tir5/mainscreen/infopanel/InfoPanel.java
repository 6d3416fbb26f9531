/*
 * Shows a message line and plays short audio clips for it. setInfoText writes into the label of
 * the embedded LabelPanel. loadSound copies a classpath resource into a temporary file held in
 * currentMessageAudioFile, and playSound hands that file to the sound player component. loadSound
 * has to run before playSound, since the file field stays null until a load succeeds, and
 * doStopPlaying stops the same player.
 */
package com.cyveria.tir5.mainscreen.infopanel;

import com.cyveria.sound.NativeSoundListener;
import com.cyveria.sound.SoundPlayerComponent;
import com.cyveria.tir5.guicontrols.ImagePanel;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InfoPanel extends ImagePanel implements NativeSoundListener{

	private static final Log log = LogFactory.getLog(InfoPanel.class);
	private LabelPanel labelPanel = new LabelPanel();
        private SoundPlayerComponent soundPlayerComponent;
        /**
         * Temporary copy of the last loaded clip; each loadSound call deletes it and replaces it.
         */
        private File currentMessageAudioFile;
        
	public InfoPanel() {
		super("/infopanel/back.png");
                
		setLayout(new FlowLayout(FlowLayout.CENTER, 30, 5));
		add(labelPanel);
		labelPanel.getLabel().setText("");
                throw new RuntimeException("not supported");
	}

	public void setInfoText(String message) {
		labelPanel.getLabel().setText(message);
	}
        
        
    @Override
    public void updateTime(double currentTime, double totalTime) {
    }

    @Override
    public void doStopPlaying() {
        soundPlayerComponent.stop();
    }
    
    
    /**
     * Copies the classpath resource under /info/ into a new temporary .mp3 file so the player can
     * open it as a File. Any exception is printed and rethrown as a RuntimeException. The
     * previous temporary file is deleted before a new one is created.
     */
    public void loadSound(String filename) {
        try {
            log.debug("/info/" + filename);
            // A missing resource makes getResource return null, so this line throws before the old
            // file is deleted, and the failure surfaces as a RuntimeException.
            log.debug(InfoPanel.class.getResource("/info/" + filename).getPath());
            if (currentMessageAudioFile != null) {
                currentMessageAudioFile.delete();
            }
            currentMessageAudioFile = File.createTempFile("sound", ".mp3");
            currentMessageAudioFile.deleteOnExit();

            InputStream in = InfoPanel.class.getResourceAsStream("/info/" + filename);
            OutputStream out = new FileOutputStream(currentMessageAudioFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the copy; each chunk of up to 1024
            // bytes is written as it is read.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            log.debug(currentMessageAudioFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    public void playSound() {
        // Stopping first means a clip that is still playing is cut off before the new file is
        // opened.
        soundPlayerComponent.stop();
        soundPlayerComponent.openFile(currentMessageAudioFile);
        soundPlayerComponent.play();
    }
}
