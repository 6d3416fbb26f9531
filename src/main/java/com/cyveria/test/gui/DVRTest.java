/*
 * Opens the DVR view in a test frame. The constructor builds a lyrics popup, then starts the
 * SSFacade singleton and blocks until that facade's initialization callback wakes it. It then
 * creates a DVRFacade with an empty vocal-range listener, initializes it, starts DVR and puts the
 * facade's visual component in the frame. Closing the frame destroys both facades and exits the
 * process.
 */
package com.cyveria.test.gui;

import com.cyveria.singsong.cat.CATConfiguration;
import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.singsong.cat.CATFacadeInitListener;
import com.cyveria.singsong.cat.DVRFacade;
import com.cyveria.singsong.cat.VocalRange;
import com.cyveria.singsong.cat.listeners.CATVRListener;
import com.cyveria.websingingtutor.extend.SingSongViewListener;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSFacadeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DVRTest implements CATFacadeInitListener{

	private static final Log log = LogFactory.getLog(DVRTest.class);
	
	private JFrame testFrame;
	
	private DVRFacade dvrfacade;
	
	private boolean catFacadeInited;

	/**
	 * Popup whose label takes the clicked lyrics text; it is placed at the click point, or centred
	 * when no point is given.
	 */
	private JDialog lyricsPopup = new JDialog();

	public DVRTest(){
		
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
				// The DVR facade is destroyed before the SS facade, and the process exits with
				// status 1.
				dvrfacade.destroy();
				SSFacade.getInstance().destroy();
				System.exit(1);
			}
		});		
		
		String sep = System.getProperty("file.separator");
		String audioTempFolder = null;
		try {
			// The path is the canonical working directory plus temp and a trailing separator. For
			// example, /home/u/app gives /home/u/app/temp/. On IOException the value stays null.
			audioTempFolder = new File("").getCanonicalFile() + sep + "temp" + sep;
		} catch (IOException e) {
			e.printStackTrace();
		}
		log.debug("audioTempFolder=" + audioTempFolder);
		
		CATConfiguration config = CATConfiguration.getTIMConfiguration();
		config.setStartingView(CATEvents.SSView.SMV);
		
		SSFacade ssfacade = SSFacade.getInstance();
		ssfacade.addInitializationListener(new SSFacadeListener(){
			@Override
			public void singSongInitialized() {
				// The callback takes the same monitor the constructor holds while it waits, so
				// notifyAll reaches that waiting thread.
				synchronized (DVRTest.this) {
					DVRTest.this.notifyAll();
				}
			}
		});
		// wait until the sing song facade reports it is initialized; init runs under the lock,
		// so the callback can't notify before the wait
		synchronized (this) {
			ssfacade.init(SSConfiguration.getTIR3Configuration("."));
			try {
				// There is a single wait with no condition check. An interrupt ends it silently,
				// and construction goes on as if the facade were ready.
				this.wait();
			} catch (InterruptedException e1) {
			}			
		}

		
		dvrfacade = new DVRFacade(new CATVRListener() {
			
			@Override
			public void dvrProcessFinished(VocalRange vr) {
			}
			
			@Override
			public void dvrProcessCanceled() {
			}
		});
		// The DVR facade is initialized with the working directory, the same "." base that the SS
		// facade configuration gets, and only then started.
		dvrfacade.init(".");
		
		dvrfacade.startDVR();
		
		SingSongViewListener clickingListener = new SingSongViewListener(){
			@Override
			public void lyricsClicked(String lyricsText, Point mouseClickPoint) {
				lyricsLabel.setText(lyricsText);
				// A null click point falls back to centring the popup on the screen.
				if (mouseClickPoint != null){
					lyricsPopup.setLocation(mouseClickPoint);
				}else{
					centerOnScreen(lyricsPopup);									
				}
				lyricsPopup.setVisible(true);				
			}
		};
		
		testFrame.getContentPane().setLayout(new BorderLayout());
		// Added without a constraint, so BorderLayout places the component in CENTER.
		testFrame.getContentPane().add(dvrfacade.getVisualComponent());

		testFrame.setVisible(true);
	}
	
	public static void main(String[] args) {
		// The constructor does all the work and shows the frame; the instance is kept only in this
		// local.
		@SuppressWarnings("unused")
		DVRTest ssTest = new DVRTest();
	}
	
	public void singSongInitialized() {
		log.info("SSTest. making frame visible");
	}

	@Override
	public void catFacadeInited() {
		// Sets the flag, then wakes any thread waiting on this object's monitor, the same monitor
		// the constructor waits on.
		catFacadeInited = true;
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	private void centerOnScreen(Window window){
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		// For a 1920x1080 screen and the 200x100 popup, the location is ((1920-200)/2,
		// (1080-100)/2) = (860, 490).
		int x = (screenSize.width - window.getWidth()) / 2;
		int y = (screenSize.height - window.getHeight()) / 2;

		window.setLocation(x, y);
	}
}
