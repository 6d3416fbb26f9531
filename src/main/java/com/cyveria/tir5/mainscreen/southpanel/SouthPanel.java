/*
 * Builds the bottom control strip: a metronome toggle, tempo and key spinners, a vocal range combo
 * box, two sub-panels and a mic level panel, all over a three-part background image. User edits
 * flow out through listeners into the SSModel or SSFacade handed over in init. propertyChanged and
 * currentMicInValue push values back into the controls. Protocol events decide which controls are
 * enabled, and every such update is queued onto the Swing event thread. The metronome, tempo, key
 * and mic level listeners skip their update while the reference they use is null, which is the
 * case before init and after disposeSS.
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.guicontrols.SignedPanel;
import com.cyveria.tir5.guicontrols.TirSpinner;
import com.cyveria.tir5.guicontrols.ToggleButton;
import com.cyveria.tir5.mainscreen.TIR5Constants;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.MicInValueListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SouthPanel extends JPanel implements SingSongExtension, SongPropertyListener,
        MicInValueListener, ProtocolEventListener {

    private static final Log log = LogFactory.getLog(SouthPanel.class);
    private BufferedImage leftBG;
    private BufferedImage rightBG;
    private BufferedImage centreBG;
    private JToggleButton metroButton;
    private TirSpinner tempoSpinner;
    private TirSpinner keySpinner;
    private VocalRangeComboBox vrComboBox;
    private MMDPanel mmdPanel;
    private ControlPanel controlPanel;
    private MicLevelPanel micLevelPanel;
    private SSFacade ssfacade;
    private SSModel ssmodel;
    private boolean sampleAvailable;

    public SouthPanel(TIR5Facade facade) {
        try {
            leftBG = BufferedImageCache.getInstance().getImage("/southpanel/left.png");
            rightBG = BufferedImageCache.getInstance().getImage("/southpanel/right.png");
            centreBG = BufferedImageCache.getInstance().getImage("/southpanel/center.png");

            // Width is the sum of the three image widths and height comes from the left image, so
            // the centre piece is drawn at its natural width when the panel gets its preferred
            // size.
            setPreferredSize(new Dimension(leftBG.getWidth() + rightBG.getWidth() + centreBG.getWidth(), leftBG.getHeight()));
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }

        metroButton = new ToggleButton(2);
        metroButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (ssmodel != null) {
                    // Writes the toggle's new state to property 47, the same property that init
                    // and propertyChanged copy back into this button.
                    ssmodel.setProperty(SouthPanel.this, 47, metroButton.isSelected());
                }
            }
        });

        // Tempo starts at 120 and steps by 1 between 40 and 240; each change is written to model
        // property 5.
        tempoSpinner = new TirSpinner(1, new SpinnerNumberModel(120, 40, 240, 1));
        tempoSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ssmodel != null) {
                    ssmodel.setProperty(tempoSpinner, 5, (Integer) tempoSpinner.getValue());
                }
            }
        });

        // Key starts at 40 and ranges from 12 to 80; unlike tempo, a change goes out through the
        // facade's fireKeyChanged rather than as a model property.
        keySpinner = new TirSpinner(2, new SpinnerNumberModel(40, 12, 80, 1));
        keySpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ssfacade != null) {
                    ssfacade.fireKeyChanged((Integer) keySpinner.getValue());
                }
            }
        });

        vrComboBox = new VocalRangeComboBox(TIR5Constants.VocalRange.values());
        vrComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("new vocal range selected");
                // Sends the numeric code returned by the selected VocalRange's getNum.
                ssfacade.fireVRChanged(((TIR5Constants.VocalRange) ((JComboBox) e.getSource()).getSelectedItem()).getNum());
            }
        });

        mmdPanel = new MMDPanel(facade);
        controlPanel = new ControlPanel(facade);

        micLevelPanel = new MicLevelPanel(facade);
        micLevelPanel.addMicLevelChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ssmodel != null) {
                    // Scales the slider value down by 100, so 76 becomes about 0.76 (computed in
                    // float, then widened to double). This is the inverse of the multiply-by-100
                    // in init and propertyChanged.
                    ssmodel.setProperty(SouthPanel.this, 45, (double) (((JSlider) e.getSource()).getValue() / 100.0F));
                }
            }
        });

        // Centred flow with 7 px horizontal and 3 px vertical gaps; the add order below is the
        // on-screen left-to-right order.
        setLayout(new FlowLayout(FlowLayout.CENTER, 7, 3));

        add(new SignedPanel(metroButton, "METRO"));
        add(new SignedPanel(tempoSpinner, "TEMPO"));
        add(new SignedPanel(keySpinner, "KEY"));
        add(new SignedPanel(vrComboBox, ""));
        add(mmdPanel);
        add(controlPanel);
        add(new SignedPanel(micLevelPanel, "MIC LEVEL"));

        // All four controls start disabled and are enabled only by a STATE_MODE_CHANGED protocol
        // event.
        metroButton.setEnabled(false);
        tempoSpinner.setEnabled(false);
        keySpinner.setEnabled(false);
        vrComboBox.setEnabled(false);

        // With a null facade no protocol events arrive, so these controls stay disabled.
        if (facade != null)
            facade.getProtocolEnforcement().addProtocolListener(this);

    }

    @Override
    public void paintComponent(Graphics graphics) {
        // Draws on a copy so the rendering hints do not carry over to child painting; the copy is
        // disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

        int leftCentreBorder = leftBG.getWidth();
        // Left is pinned to x=0, right is flush with the right edge, and centre stretches between
        // them. For example, a panel 800 wide with left 100 and right 120 draws centre from x=100
        // with width 580.
        int centreRightBorder = getWidth() - rightBG.getWidth();
        int panelHeight = centreBG.getHeight();

        g.drawImage(leftBG, 0, 0, null);
        g.drawImage(rightBG, centreRightBorder, 0, null);
        g.drawImage(centreBG, leftCentreBorder, 0, (centreRightBorder - leftCentreBorder), panelHeight, null);
        g.dispose();
    }

    @Override
    public void disposeSS() {
        // Unregistering uses ssfacade, so it must happen before the field is cleared; likewise the
        // listener is removed before ssmodel is nulled.
        ssfacade.unregisterExtension(controlPanel);
        ssfacade.unregisterExtension(mmdPanel);

        ssfacade = null;
        ssmodel.removeListener(this);
        ssmodel = null;
    }

    @Override
    public void init(SSModel model, SSFacade facade) {
        ssfacade = facade;
        ssmodel = model;
        // The two sub-panels are registered as extensions with the same facade, so disposeSS must
        // unregister them.
        ssfacade.registerExtension(controlPanel);
        ssfacade.registerExtension(mmdPanel);
        // An absent property 55 counts as false.
        sampleAvailable = (Boolean) (model.getProperty(55) == null ? false : model.getProperty(55));
        metroButton.setSelected((Boolean) ssmodel.getProperty(47));
        setVrComboBoxValue((Integer) ssfacade.getModel().getProperty(13));
        // Property 45 holds a fraction scaled to the slider's range by rounding, for example 0.756
        // becomes round(75.6) = 76.
        micLevelPanel.setMicLevel((int) Math.round(100 * ((Double) model.getProperty(45))));
        // Added last, so property changes reach this panel only after its controls hold the
        // model's current values.
        model.addListener(this);
    }

    @Override
    public void propertyChanged(SSModel model, int propertyName, Object value) {
        if (propertyName == 45) {
            // Compares against the rounded value and calls setMicLevel only when it differs, so an
            // update equal to what the panel already shows leaves it untouched.
            int currentValue = micLevelPanel.getMicLevel();
            // Rounds, so 0.756 gives 76.
            int newValue = (int) Math.round((Double) value * 100);
            if (Math.abs(currentValue - newValue) > 0) {
                micLevelPanel.setMicLevel(newValue);
            }
        } else if (propertyName == 55) {
            sampleAvailable = (Boolean) value;
        } else if (propertyName == 47) {
            metroButton.setSelected((Boolean) value);
        } else if (propertyName == 5) {
            // Tempo and key values are passed to the spinners as the raw objects the model sends.
            tempoSpinner.setValue(value);
        } else if (propertyName == 3) {
            keySpinner.setValue(value);
        } else if (propertyName == 13) {
            this.setVrComboBoxValue((Integer) value);
        }
    }

    private void setVrComboBoxValue(int value) {
        // Searches the items linearly for the one whose getNum equals value; if none matches, the
        // selection is left as it is.
        for (int i = 0; i < vrComboBox.getItemCount(); i++) {
            if (((TIR5Constants.VocalRange) vrComboBox.getItemAt(i)).getNum() == Integer.valueOf(value)) {
                // Reselecting only on a real change keeps an unchanged value from triggering the
                // combo's action listener, which would call fireVRChanged again.
                if (vrComboBox.getSelectedIndex() != i) {
                    vrComboBox.setSelectedIndex(i);
                }
                break;
            }
        }
    }

    @Override
    public void currentMicInValue(double value) {
        // Truncates instead of rounding, so 0.756 shows as 75 here, where propertyChanged would
        // give 76.
        micLevelPanel.setMicValue((int) (value * 100));
    }

    @Override
    public void handleProtocolEvent(ProtocolEvent e) {
        // Parameter 0 carries the protocol state and parameter 1 the mode; the checks below are
        // separate ifs, so a state check and the mode check can both apply to one event.
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED) {
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED) {
                // Every change is queued with invokeLater so that Swing components are touched
                // only on the event thread, whichever thread delivers the event.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        metroButton.setEnabled(false);
                        tempoSpinner.setEnabled(false);
                        keySpinner.setEnabled(false);
                        // With no song open only the vocal range choice stays usable.
                        vrComboBox.setEnabled(true);
                    }
                });
            }

            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        metroButton.setEnabled(true);
                        tempoSpinner.setEnabled(true);
                        keySpinner.setEnabled(true);
                        vrComboBox.setEnabled(true);
                    }
                });
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        metroButton.setEnabled(false);
                        tempoSpinner.setEnabled(false);
                        keySpinner.setEnabled(false);
                        vrComboBox.setEnabled(false);
                    }
                });
            }

            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        metroButton.setEnabled(false);
                        tempoSpinner.setEnabled(false);
                        keySpinner.setEnabled(false);
                        vrComboBox.setEnabled(false);
                        // Recording also turns sample playback off in the control panel.
                        controlPanel.setPlaySample(false);
                    }
                });
            }

            // invokeLater runs tasks in the order queued, so this DEBUG task runs after any state
            // task above and leaves all four controls enabled whatever the state.
            if (e.getParameters()[1] == ProtocolEnforcement.ProtocolMode.DEBUG) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        metroButton.setEnabled(true);
                        tempoSpinner.setEnabled(true);
                        keySpinner.setEnabled(true);
                        vrComboBox.setEnabled(true);
                    }
                });
            }
        }


        // Checked independently of the state change above, and disables all four controls.
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    metroButton.setEnabled(false);
                    tempoSpinner.setEnabled(false);
                    keySpinner.setEnabled(false);
                    vrComboBox.setEnabled(false);
                }
            });
        }
    }
}
