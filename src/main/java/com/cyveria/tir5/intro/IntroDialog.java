/*
 * A modal, always-on-top dialog that plays one of three intro videos chosen by id 1–3, sized
 * 1024×732 for ids 1 and 2 and 720×480 for id 3. As in the help video frame, playback starts once
 * the player has reported INITED and the dialog has been shown. The dialog tears itself down when
 * the player reports STOPPED or when the user closes the window. Because it is modal,
 * showIntroDialog blocks until then.
 */
package com.cyveria.tir5.intro;

import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.video.VideoPlayer;
import com.cyveria.video.VideoPlayerListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntroDialog extends JDialog {
    private static final Log log = LogFactory.getLog(IntroDialog.class);

    private static final String videoFile1 = "video1.mp4";
    private static final String videoFile2 = "video2.mp4";        
    private static final String videoFile3 = "video3.mp4";

    private TIR5Facade facade;
    private VideoPlayer videoPlayer = new VideoPlayer(false);
    private String filename = null;
    private boolean inited = false;
    private boolean shown = false;
    /**
     * Guards the teardown: once set, a later STOPPED event does nothing.
     */
    private boolean stopped = false;

    public IntroDialog(final TIR5Facade facade, int videoId) {
        this.facade = facade;
        
        final VideoPlayerSSExtension extension = new VideoPlayerSSExtension(videoPlayer);
        extension.register();
        setModal(true);
        setAlwaysOnTop(true);
        // Only ids 1–3 pick a file; any other id leaves filename null and sets no player size.
        switch (videoId) {
            case 1:
                filename = videoFile1;
                break;

            case 2:
                filename = videoFile2;
                break;
                
            case 3:
                filename = videoFile3;
                break;
        }        
        videoPlayer.addVideoPlayerListener(new VideoPlayerListener() {
            public void playerStatusUpdated(VideoPlayer.State status) {
                if (status == VideoPlayer.State.INITED) {
                    // The lock makes setting the flag and checking both flags atomic with the
                    // componentShown handler below.
                    synchronized (IntroDialog.this) {
                        inited = true;
                        if (inited && shown) {
                            startPlay();
                        }
                    }
                }
                // The end of playback closes the dialog on its own, which also unblocks the modal
                // setVisible in showIntroDialog.
                if (status == VideoPlayer.State.STOPPED && !stopped) {
                    stopped = true;
                    setVisible(false);
                    extension.unregister();
                    videoPlayer.close();
                    videoPlayer.delete();
                    dispose();
                }
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        // A single default cell, so GridBagLayout centers the player in the dialog.
        GridBagConstraints c = new GridBagConstraints();
        c.gridheight = 1;
        c.gridwidth = 1;        
        
        switch (videoId) {
            case 1:
            case 2:
                videoPlayer.setPreferredSize(new Dimension(1024, 732));
                break;
                
            case 3:        
                videoPlayer.setPreferredSize(new Dimension(720, 480));
                break;
        }                        
        getContentPane().add(videoPlayer, c);
       
        addComponentListener (new ComponentAdapter() {
           public void componentShown(ComponentEvent e) {
               synchronized (IntroDialog.this) {
                   shown = true;
                   if (inited && shown) {
                       startPlay();
                   }
               }
           }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                shown = false;
                // Set before stop() so the STOPPED callback that stop may trigger does not repeat
                // this cleanup.
                stopped = true;
                extension.unregister();
                videoPlayer.stop();
                videoPlayer.close();
                videoPlayer.delete();
                dispose();
            }
        });

        pack();
        // Centering runs after pack so it uses the final dialog size.
        facade.centerFrame(this);
    }

    /**
     * Unlike the help video frame, this uses the directory's plain path rather than its canonical
     * path and has no try block, so an unchecked exception reaches whichever listener called it.
     */
    private void startPlay() {
        FolderConfig folderConfig = (FolderConfig) facade.getModel().getProperty(19);
        String videoDir = folderConfig.getDirectory("LHSS_INSTALLATION_DIR") +
                            File.separator + "data" + File.separator + "video";
        videoPlayer.open(new File(videoDir, filename));
        videoPlayer.play();
    }

    public static void showIntroDialog(TIR5Facade facade, int video) {
        IntroDialog dlg = new IntroDialog(facade, video);
        // Blocks here until the dialog is hidden, because the dialog is modal.
        dlg.setVisible(true);
    }
}
