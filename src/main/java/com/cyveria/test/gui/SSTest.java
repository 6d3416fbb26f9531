/*
 * Test harness for the CAT facade in a frame. The constructor builds a lyrics popup and installs a
 * global key dispatcher: Ctrl+S saves the recorded voice track as OGG, and Ctrl+O copies a chosen
 * MIDI file into the temp folder and opens it as a song. It then configures and initializes the
 * facade and installs SS. Next it blocks until catFacadeInited flips a shared flag under this
 * object's lock. Only then does it register a scores calculator, report a vocal range, open a song
 * and show the frame.
 */
package com.cyveria.test.gui;

import com.cyveria.singsong.cat.CATConfiguration;
import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.singsong.cat.CATFacade;
import com.cyveria.singsong.cat.CATFacadeInitListener;
import com.cyveria.singsong.cat.scoring.ScoresCalculatorVRLess;
import com.cyveria.websingingtutor.extend.SingSongViewListener;
import com.cyveria.websingingtutor.lib.NativeLib;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSFacade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSTest implements CATFacadeInitListener{

	private static final Log log = LogFactory.getLog(SSTest.class);
	
	private JFrame testFrame;
	
	private CATFacade catfacade;
	
	private boolean catFacadeInited;

	private JDialog lyricsPopup;

	/**
	 * Starts at the working directory. After each save or open it becomes the chosen file's
	 * parent, so the next chooser opens there.
	 */
	private File lastAccessedDir = new File(System.getProperty("user.dir"));

	public SSTest(){
		
		lyricsPopup = new JDialog();
		lyricsPopup.getContentPane().setLayout(new BorderLayout());
		final JLabel lyricsLabel = new JLabel();
		lyricsLabel.setHorizontalAlignment(JLabel.CENTER);
		lyricsPopup.getContentPane().add(lyricsLabel, BorderLayout.CENTER);
		lyricsPopup.setSize(200, 100);
		lyricsPopup.setTitle("Lyrics popup");
		
		testFrame = new JFrame("SSTest");
		testFrame.setSize(1000, 700);
		testFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				catfacade.destroy();
				SSFacade.getInstance().destroy();
				System.exit(1);
			}
		});		
		
		String sep = System.getProperty("file.separator");
		String audioTempFolder = null;
		try {
			audioTempFolder = new File("").getCanonicalFile() + sep + "temp" + sep;
		} catch (IOException e) {
			e.printStackTrace();
		}
		log.debug("audioTempFolder=" + audioTempFolder);
		
		// Final copy so the anonymous dispatcher can use it. If it is null, new File(null, name)
		// resolves the name against the working directory instead.
		final String autf = audioTempFolder;
		// Ctrl+S saves the voice track, Ctrl+O opens a midi song
		KeyEventDispatcher quizKeyDispatcher = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				// Only KEY_PRESSED is handled. The modifiers must equal CTRL_MASK exactly, so
				// Ctrl+Shift+S matches neither branch.
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if ((e.getModifiers() == KeyEvent.CTRL_MASK)
							&& (e.getKeyCode() == KeyEvent.VK_S)) {
						JFileChooser saveDialog = new JFileChooser(lastAccessedDir);
						saveDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
						saveDialog.setFileFilter(new FileFilter() {

							@Override
							public boolean accept(File f) {
								return f.isDirectory()
										|| (f.isFile() && f.getName().endsWith(
												".ogg"));
							}

							@Override
							public String getDescription() {
								return "OGG file";
							}
						});
						saveDialog.showDialog(testFrame, "Save");
						File file = saveDialog.getSelectedFile();
						// A cancelled chooser yields null, and the key event passes on unhandled.
						if (file == null) {
							return false;
						}
						// The check is case-sensitive: "take" becomes "take.ogg" and "take.OGG"
						// becomes "take.OGG.ogg".
						if (!file.getName().endsWith(".ogg")) {
							file = new File(file.getParentFile(), file
									.getName()
									+ ".ogg");
						}
						if (file != null){
							try {
								// The canonical parent is used; on IOException the previous
								// directory is kept.
								lastAccessedDir = file.getCanonicalFile().getParentFile();
							} catch (IOException e1) {
							}
						}
						SSFacade.getInstance().fireSaveVoiceTrack(SSConfiguration.Format.OGG, file, null, 128);
					}else
					if ((e.getModifiers() == KeyEvent.CTRL_MASK)
							&& (e.getKeyCode() == KeyEvent.VK_O)) {
						JFileChooser openDialog = new JFileChooser(lastAccessedDir);
						openDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
						openDialog.setFileFilter(new FileFilter() {

							@Override
							public boolean accept(File f) {
								return f.isDirectory()
										|| (f.isFile() && ((f.getName()
												.endsWith(".mid")) || f
												.getName().endsWith(".midi")));
							}

							@Override
							public String getDescription() {
								return "Midi file";
							}
						});
						openDialog.showDialog(testFrame, "Open");
						File file = openDialog.getSelectedFile();
						if (file == null) {
							return false;
						}
						if (file != null){
							try {
								lastAccessedDir = file.getCanonicalFile().getParentFile();
							} catch (IOException e1) {
							}
						}
						// The song name is the file name up to its last dot, so "ballad.midi"
						// gives "ballad". A name with no dot makes substring(0, -1) throw outside
						// the try below.
						String songName = file.getName().substring(0, file.getName().lastIndexOf("."));
						// Picking a file named like the copy target uses its folder name instead:
						// .../Boo/accomp_new.mid gives "Boo".
						if (file.getName().equals("accomp_new.mid")){
							songName = lastAccessedDir.getName();
						}
						// copy the chosen midi into the temp folder as the accompaniment
						try{
							// The previous song's take and sample take are deleted, else openSong
							// loads them as the new song's.
							NativeLib.getInstance().clearSongRecording();
							new File(autf, "sampleSPLPointsList.xml.zip").delete();
							FileInputStream fis = new FileInputStream(file);
							FileChannel inChannel = fis.getChannel();
							try {
								File target = new File(autf, "accomp_new.mid");
								// Any previous copy is removed and an empty file is created, so
								// the transfer writes into a fresh target.
								if (target.exists()){
									target.delete();
								}
								target.createNewFile();
								FileChannel outChannel = new FileOutputStream(target).getChannel();
								try {
									// Copies up to file.length() bytes from position 0.
									// force(true) flushes content and metadata to disk before
									// openSong runs.
									outChannel.transferFrom(inChannel, 0, file.length());
									outChannel.force(true);
								} finally {
									// The output channel closes before the input channel, each in
									// its own finally, so both close even when the copy throws.
									outChannel.close();
								}
							} finally {
								inChannel.close();
							}
							catfacade.openSong(songName);
						}catch(Exception ex){
							log.error("Cannot open file ", ex);
						}
					}
					
				}
				// Always returns false, so every key event, Ctrl+S and Ctrl+O included, continues
				// through normal dispatch.
				return false;
			}
		};
		// Registered on the current focus manager, so the dispatcher sees key events before the
		// focused component in any window.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(quizKeyDispatcher);
		

		
		CATConfiguration config = CATConfiguration.getTIMConfiguration();
		config.setStartingView(CATEvents.SSView.GV);
		catfacade = new CATFacade(config);
		// The listener is set before init so the readiness callback has a target when it fires.
		catfacade.setCATFacadeListener(this);
		catfacade.init(audioTempFolder);
		
		SingSongViewListener clickingListener = new SingSongViewListener(){
			@Override
			public void lyricsClicked(String lyricsText, Point mouseClickPoint) {
				lyricsLabel.setText(lyricsText);
				if (mouseClickPoint != null){
					lyricsPopup.setLocation(mouseClickPoint);
				}else{
					centerOnScreen(lyricsPopup);									
				}
				lyricsPopup.setVisible(true);				
			}
		};
		
		// Lyrics clicks in the SMV view open the popup.
		catfacade.addSingSongViewListener(CATEvents.SSView.SMV, clickingListener);
		
		((SSConfiguration)SSFacade.getInstance().getModel().getProperty(54)).setSampleFileEncodingFormat(SSConfiguration.Format.OGG);
		((SSConfiguration)SSFacade.getInstance().getModel().getProperty(54)).setEnableVoiceEncodingAfterRecordStopped(true);
		((SSConfiguration)SSFacade.getInstance().getModel().getProperty(54)).setSampleFileEncodingFormat(SSConfiguration.Format.OGG);
		((SSConfiguration)SSFacade.getInstance().getModel().getProperty(54)).setSingingRecornizingEnabled(false);

		catfacade.getModel().setProperty(null, 12, 45000L);

		testFrame.getContentPane().setLayout(new BorderLayout());
		testFrame.getContentPane().add(catfacade.getVisualComponent());

		// SS is installed before the wait. Once the facade is ready, the wait below ends.
		catfacade.installSS();
		
		synchronized (this) {
			// The loop re-checks the flag under the lock. A callback that ran earlier ends it at
			// once, and spurious wakeups go back to waiting.
			while (!catFacadeInited){
				try {
					this.wait();
				} catch (InterruptedException e1) {
				}					
			}
		}
		
		ScoresCalculatorVRLess scoresCalculator = new ScoresCalculatorVRLess();
		// The extension and vocal range are sent only after the facade has reported it is ready.
		SSFacade.getInstance().registerExtension(scoresCalculator);
		SSFacade.getInstance().fireVRChanged(5139);

		catfacade.openSong("Boo");

		// The frame is shown only after the facade is ready and the song is opened.
		testFrame.setVisible(true);
	}
	
	public static void main(String[] args) {
		@SuppressWarnings("unused")
		SSTest ssTest = new SSTest();
	}
	
	public void singSongInitialized() {
		log.info("SSTest. making frame visible");
	}

	@Override
	public void catFacadeInited() {
		synchronized (this) {
			// The flag is set and waiters are notified inside the same lock, so the constructor's
			// loop sees the new value when it wakes.
			catFacadeInited = true;
			this.notifyAll();
		}
	}
	
	private void centerOnScreen(Window window){
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		// For a 1280x1024 screen and the 200x100 popup, the result is (540, 462).
		int x = (screenSize.width - window.getWidth()) / 2;
		int y = (screenSize.height - window.getHeight()) / 2;

		window.setLocation(x, y);
	}
}
