/*
 * Hosts the vocal-range panel in a fixed-size, always-on-top dialog and ties the dialog's
 * lifecycle to the controller's. Opening the window starts the controller on a separate thread.
 * Closing it waits half a second and then shuts the controller down. When the controller reports a
 * result, the dialog hides and, for a non-null range, broadcasts the range number through the
 * shared facade.
 */
package com.cyveria.tir5.vocalrange;

import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.websingingtutor.lib.SSFacade;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VocalRangeDialog extends JDialog {
	
	private static final Log log = LogFactory.getLog(VocalRangeDialog.class);
	
	private VocalRangeProcessController controller;
	
	private TIR5Facade facade;
	
	public VocalRangeDialog(TIR5Facade mainFacade) {
		this.facade = mainFacade;
		// Cancellation reuses the finish path with null, so the dialog hides but no range change
		// is fired.
		this.controller = new VocalRangeProcessController(new DVRModuleListener() {

			public void dvrProcessFinished(VocalRange vr) {
				setVisible(false);

				if (vr != null) {
					log.debug("Vocal range got is " + vr.getVRNumber() + " " + vr.getName());
					SSFacade.getInstance().fireVRChanged(vr.getVRNumber());
				}
			}

			public void dvrProcessCanceled() {
				dvrProcessFinished(null);
			}
			
		});
		SSFacade.getInstance().registerExtension(controller);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(controller.getVRPanel(), BorderLayout.CENTER);
		pack();
		
		setResizable(false);
		setAlwaysOnTop(true);
		
		addWindowListener(new WindowListener() {

			public void windowActivated(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
				}
				controller.shutdown();
			}

			public void windowDeactivated(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {

				// start blocks in wait until recording ends and runs modal prompts, so calling it
				// from here would tie up the event thread.
				new Thread() {
					public void run() {
						controller.start();
					}
				}.start();

			}
		});
	}
	
}
