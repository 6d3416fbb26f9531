/*
 * A frame that plays one help video in an embedded player. Playback starts only once the player
 * has reported INITED and the window has been shown, in whichever order those arrive; both checks
 * run under the frame's lock. Video names come from a fixed table by index and resolve to the
 * installation directory's data/video folder. The static playFile instead hands the file to an
 * external AppleScript via osascript. Closing the window unregisters the audio-device extension
 * and releases the player before disposing.
 */
package com.cyveria.tir5.intro;

import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.ProjectProperties;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.video.VideoPlayer;
import com.cyveria.video.VideoPlayerListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpVideoDialog extends JFrame {
    private static final Log log = LogFactory.getLog(HelpVideoDialog.class);

    private TIR5Facade facade;
    /**
     * Created during field initialization, before the constructor body, so the extension can wrap
     * it at once.
     */
    private VideoPlayer videoPlayer = new VideoPlayer(true);
    /**
     * Two gates: playback begins in whichever callback sets the second of these flags.
     */
    private boolean inited = false;
    private boolean shown = false;
    private String videoFileName;

    /**
     * Indexed by setVideo, showDialog and playFile; an index outside 0–8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] videoFileNames = {
        "introduction.mp4",
        "lesson1.mp4",
        "lesson2.mp4",
        "lesson3.mp4",
        "lesson4a.mp4",
        "lesson4b.mp4",
        "lesson5.mp4",
        "lastthing.mp4",
        "TIRHome_AIO.mp4",
    };

    public HelpVideoDialog(final TIR5Facade facade, final String videoFileName, String title)  {
        // Registered so the player follows audio output device changes while the frame is open;
        // unregistered in windowClosing.
        final VideoPlayerSSExtension extension = new VideoPlayerSSExtension(videoPlayer);
        extension.register();
        this.facade = facade;
        this.videoFileName = videoFileName;
        setAlwaysOnTop(true);
        setTitle(title);
        videoPlayer.addVideoPlayerListener(new VideoPlayerListener() {
            public void playerStatusUpdated(VideoPlayer.State status) {
                if (status == VideoPlayer.State.INITED) {
                    // Locking makes setting the flag and checking both flags one step against the
                    // componentShown handler.
                    synchronized (HelpVideoDialog.this) {
                        inited = true;
                        if (inited && shown) {
                            startPlay();
                        }
                    }
                }
            }
        });
        getContentPane().setLayout(new BorderLayout());
        // The window icon is set only when the project configures one.
        if (ProjectProperties.getInstance().getApplicationIcon() != null) {
            setIconImage(new ImageIcon(ProjectProperties.getInstance().getApplicationIcon()).getImage());
        }
        // The preferred size is 704×578; after pack, the minimum is fixed at the packed size so
        // the frame cannot shrink below it.
        videoPlayer.setPreferredSize(new Dimension(704, 578));
        getContentPane().add(videoPlayer, BorderLayout.CENTER);
        addComponentListener (new ComponentAdapter() {
           public void componentShown(ComponentEvent e) {
               synchronized (HelpVideoDialog.this) {
                   shown = true;
                   if (inited && shown) {
                       startPlay();
                   }
               }
           }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Clears shown so isShown reports false. The player is stopped, closed and deleted
                // before dispose.
                shown = false;
                extension.unregister();
                videoPlayer.stop();
                videoPlayer.close();
                videoPlayer.delete();
                dispose();
            }
        });
        pack();
        setMinimumSize(getPreferredSize());
    }

    public void addVideoPlayerListener(VideoPlayerListener l) {
        videoPlayer.addVideoPlayerListener(l);
    }

    /**
     * Builds <canonical install dir>/data/video/<name>, e.g. /opt/app/data/video/lesson1.mp4; any
     * failure is printed, not thrown.
     */
    public void startPlay() {
        FolderConfig folderConfig = (FolderConfig) facade.getModel().getProperty(19);
        try {
            String videoDir = folderConfig.getDirectory("LHSS_INSTALLATION_DIR").getCanonicalPath() +
                File.separator + "data" + File.separator + "video";
            log.info("videoDir = " + videoDir);
            videoPlayer.open(new File(videoDir, videoFileName));
            videoPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the file name and title; nothing plays until startPlay runs again.
     */
    public void setVideo(int n, String title) {
        this.videoFileName = videoFileNames[n];
        setTitle(title);
    }

    /**
     * Centers the frame before showing it, so componentShown fires at the final position.
     */
    public static HelpVideoDialog showDialog(TIR5Facade facade, int n, String title) {
        HelpVideoDialog dlg = new HelpVideoDialog(facade, videoFileNames[n], title);
        facade.centerFrame(dlg);
        dlg.setVisible(true);
        return dlg;
    }

    public static void playFile(TIR5Facade facade, int n, String title) {
        try {
            FolderConfig folderConfig = (FolderConfig) facade.getModel().getProperty(19);
            String videoDir = folderConfig.getDirectory("LHSS_INSTALLATION_DIR").getCanonicalPath() +
                File.separator + "data" + File.separator + "video";
            File videoFile = new File(videoDir, videoFileNames[n]);
            Point pos = facade.getWindowPosition(705, 480);
            // The working directory is the installation directory, so the relative script name
            // resolves there. Position comes from getWindowPosition(705, 480), and the size is
            // passed as 640×480.
            Runtime.getRuntime().exec(
                new String[] {
                    "osascript",
                    "playMovie.applescript",
                    convertUnixPathToOldMac(videoFile.getCanonicalPath()),
                    String.valueOf(pos.x),
                    String.valueOf(pos.y),
                    "640",
                    "480"
                },
                null, folderConfig.getDirectory("LHSS_INSTALLATION_DIR")
            );
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public boolean isShown() {
        return shown;
    }


    /**
     * Converts a Unix path name to an old Mac path name: a leading "/" is
     * dropped and the remaining "/" separators are replaced with ":".
     * @param path  String path name in Unix format
     * @return      String path name in old Mac format
     */
    private static String convertUnixPathToOldMac(String path)
    {
       // For example, "/Users/a/x.mp4" becomes "Users:a:x.mp4".
       if (path.startsWith("/"))
          path = path.replaceFirst("/", "");
       return path.replaceAll("/", ":");
    }

}
