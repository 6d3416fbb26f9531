/*
 * Runs the vocal range test as a loop of phases on the caller's thread. Phase one explains the
 * task and starts a recording, then blocks on the graph panel's monitor until another thread
 * notifies it. Phase two checks the result and then retries, cancels or reports the closest
 * standard range to the parent listener. While recording, incoming sound-level points are thinned
 * to the graph's time resolution, and a model property drives the countdown text. init must run
 * before start or shutdown, because facade and model are set only there.
 */
package com.cyveria.tir5.vocalrange;

import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.DVRPointsListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VocalRangeProcessController implements SingSongExtension,
		DVRPointsListener, SongPropertyListener {
	
	private static final Log log = LogFactory.getLog(VocalRangeProcessController.class);

	private DVRModuleListener parent;

	private GraphVocalRange vocalRangePanel;

	private SSFacade facade;

	private SSModel model;

	private double currentTimeResolution;

	/**
	 * Time of the next point to draw; it advances by currentTimeResolution for each drawn point
	 * and is reset to 0 at each recording.
	 */
	private double nextPointTimeToPaintOnGraphView;
	
	private MicrophoneVolumeAdjuster micAdjuster = new MicrophoneVolumeAdjuster();

	public VocalRangeProcessController(DVRModuleListener parent) {
		super();
		this.parent = parent;
		vocalRangePanel = new GraphVocalRange();
		vocalRangePanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Stays 0.0 until the first resize, and in that case every point is drawn.
				currentTimeResolution = vocalRangePanel
						.getCurrentTimeResolution();
			}
		});
	}

	public void disposeSS() {
		model.removeListener(this);
		model = null;
		facade = null;
	}

	public void init(SSModel model, SSFacade facade) {
		this.model = model;
		this.facade = facade;
		this.model.addListener(this);
		
		facade.registerExtension(micAdjuster);
	}

	public void start() {
		runProcessorPhaseOne();

	}

	private void runProcessorPhaseOne() {

		javax.swing.JOptionPane
				.showMessageDialog(
						vocalRangePanel,
						"You will see a countdown to tell you when to begin. At the end of the countdown, say 'Maaaahhhh' in your natural, comfortable voice.",
						"", JOptionPane.INFORMATION_MESSAGE);

		vocalRangePanel.drawMinMaxNotes(false);
		vocalRangePanel.drawStandartRanges(true);
		vocalRangePanel.highlightDeterminedRange(false);

		startRecord();
	}

	private void startRecord() {

		nextPointTimeToPaintOnGraphView = 0;
		facade.fireStartRecordDVR();

		synchronized (this.vocalRangePanel) {
			try {
				// Blocks until some other thread calls notify on the panel; an interrupt also ends
				// the wait and goes on to stop the recording.
				this.vocalRangePanel.wait();
			} catch (InterruptedException ex) {
			}
		}
		
		micAdjuster.setActive(false);

		stopRecord();
	}

	private void stopRecord() {
		facade.fireStop();
		runProcessorPhaseTwo();
	}

	private void runProcessorPhaseTwo() {

		// A maximum of zero or less is taken as no usable input.
		if (vocalRangePanel.getRangeMax() <= 0) {

			int ans = JOptionPane
					.showConfirmDialog(
							vocalRangePanel,
							"The microphone input is too low.\nPlease check your microphone and try again.",
							"", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE);

			if (ans == JOptionPane.CANCEL_OPTION || ans == JOptionPane.CLOSED_OPTION) {
				this.parent.dvrProcessCanceled();
			} else {
				// A retry calls back into phase one from inside this call, so each retry nests
				// deeper on the same thread.
				this.runProcessorPhaseOne();
			}

		} else {

			vocalRangePanel.drawMinMaxNotes(true);
			vocalRangePanel.drawStandartRanges(true);
			vocalRangePanel.highlightDeterminedRange(true);

			String[] options = { "Continue", "Redo" };

			int ans = JOptionPane.showOptionDialog(vocalRangePanel,
					"Your Vocal Range is "
							+ VocalRange.getClosestStandardVR(vocalRangePanel
									.getDeterminedVR()) + ".", "",
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, /* icon */
					options, /* button names */
					options[0] /* default button */);

			// showOptionDialog returns the chosen index, so NO_OPTION (1) matches "Redo". Closing
			// the dialog returns CLOSED_OPTION (-1) and takes the Continue branch.
			if (ans == JOptionPane.NO_OPTION) {

				vocalRangePanel.reset();
				vocalRangePanel.drawMinMaxNotes(false);
				vocalRangePanel.drawStandartRanges(true);
				vocalRangePanel.highlightDeterminedRange(false);

				runProcessorPhaseOne();
			} else {

				vocalRangePanel.drawMinMaxNotes(false);
				vocalRangePanel.drawStandartRanges(true);
				vocalRangePanel.highlightDeterminedRange(false);
				
				vocalRangePanel.reset();

				parent.dvrProcessFinished(VocalRange
						.getClosestStandardVR(vocalRangePanel
								.getDeterminedVR()));
			}

		}
	}

	public JPanel getVRPanel() {

		return vocalRangePanel;
	}

	public void DVRSPLUpdated(SSModel model, SPLPoint[] newPoints) {

		// The first batch of points clears the countdown text, since recording has begun.
		if (!vocalRangePanel.getCountdownString().equals("")) {
			vocalRangePanel.setCountdownString("");
			vocalRangePanel.repaint();
		}
		
		micAdjuster.setActive(true);
		
		for (int i = 0; i < newPoints.length; i++) {
			// Example: with resolution 0.5 and next time 0, points at 0.2, 0.4 and 0.6 draw 0.2
			// (next becomes 0.5), skip 0.4, and draw 0.6 (next becomes 1.0).
			if (newPoints[i].getTime() >= nextPointTimeToPaintOnGraphView) {
				vocalRangePanel.dataChanged(newPoints[i]);
				nextPointTimeToPaintOnGraphView += currentTimeResolution;
			}
		}
	}

	public void shutdown() {
		// property 17 holds the current state
		if (((SSEvents.State) model.getProperty(17)) == SSEvents.State.RECORDING_VR) {
			facade.fireStop();
		}
		facade.unregisterExtension(micAdjuster);
		facade.unregisterExtension(this);
		// Ends with the cancel callback, so the dialog hides without reporting a range.
		parent.dvrProcessCanceled();
	}

	public void propertyChanged(SSModel model, int propertyName, Object value) {

		// property 18 is the intra tick position
		if (propertyName == 18) {
			log.debug("intra tick position changed");
			// Shows the remaining count; for example, a value of 2 displays "3". The cast fails
			// unless the value is an Integer.
			vocalRangePanel.setCountdownString((5 - (Integer) value)+"");
			vocalRangePanel.repaint();
		}

	}

}
