/*
 * A Swing control strip with play, pause and stop buttons, a mm:ss time display and a position
 * slider. Button presses only call the SoundPlayer. Button enabling and the pause icon change only
 * when the component reports a state to playerStatusUpdated. updateTime moves the slider in tenths
 * of a second and rewrites the time text. Slider changes seek back through the SoundPlayer, and
 * updateTime detaches that listener while it moves the slider itself. isPaused tracks the pause
 * toggle, and firstUpdate, set on each displayability change, forces a slider reset on the next
 * time update.
 */
package com.cyveria.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoundPlayerControls extends JPanel implements SoundPlayerListener, ChangeListener {

    private static final Log log = LogFactory.getLog(SoundPlayerControls.class);

    private JButton playButton;
    private JButton pauseButton;
    private JButton stopButton;
    private JTextField timeField;
    private JSlider positionSlider;
    private SoundPlayer soundPlayer;

    private Icon playIconEnabled;
    private Icon pauseIconEnabled;
    private Icon stopIconEnabled;

    private Icon playIconDisabled;
    private Icon pauseIconDisabled;
    private Icon stopIconDisabled;

    private Icon playIconPressed;
    private Icon pauseIconPressed;
    private Icon stopIconPressed;

    private Icon pauseIconDown;

    private boolean isPaused = false;

    private boolean firstUpdate;

    public SoundPlayerControls(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
        initialize();
    }

    public void initialize() {
        this.setLayout(new BorderLayout());

        JPanel buttonsPanel = new JPanel();
        // Setting preferred, minimum and maximum sizes pins every button at 48x40 in any layout.
        Dimension buttonDimension = new Dimension(48, 40);
        playButton = new JButton();
        playButton.setPreferredSize(buttonDimension);
        playButton.setMinimumSize(buttonDimension);
        playButton.setMaximumSize(buttonDimension);

        pauseButton = new JButton();
        pauseButton.setPreferredSize(buttonDimension);
        pauseButton.setMinimumSize(buttonDimension);
        pauseButton.setMaximumSize(buttonDimension);

        stopButton = new JButton();
        stopButton.setPreferredSize(buttonDimension);
        stopButton.setMinimumSize(buttonDimension);
        stopButton.setMaximumSize(buttonDimension);

        // The same text the STOPPED and INITED states restore.
        timeField = new JTextField("00:00 / 00:00");

        buttonsPanel.add(playButton);
        buttonsPanel.add(pauseButton);
        buttonsPanel.add(stopButton);
        buttonsPanel.add(timeField);


        // getResource resolves these paths relative to this class's package, so the icons live
        // under com/cyveria/sound/icons.
        playIconEnabled = new ImageIcon(getClass().getResource("icons/act_play.jpg"));
        playIconPressed = new ImageIcon(getClass().getResource("icons/down_play.jpg"));
        playIconDisabled = new ImageIcon(getClass().getResource("icons/dis_play.jpg"));

        pauseIconEnabled = new ImageIcon(getClass().getResource("icons/act_pause.jpg"));
        pauseIconPressed = new ImageIcon(getClass().getResource("icons/down_pause.jpg"));
        pauseIconDisabled = new ImageIcon(getClass().getResource("icons/dis_pause.jpg"));
        // Shown while paused; STOPPED, the second PAUSED and a newly displayed panel switch back
        // to pauseIconEnabled.
        pauseIconDown = new ImageIcon(getClass().getResource("icons/down_on_pause.jpg"));

        stopIconEnabled = new ImageIcon(getClass().getResource("icons/act_stop.jpg"));
        stopIconPressed = new ImageIcon(getClass().getResource("icons/down_stop.jpg"));
        stopIconDisabled = new ImageIcon(getClass().getResource("icons/dis_stop.jpg"));

        playButton.setIcon(playIconEnabled);
        playButton.setDisabledIcon(playIconDisabled);
        playButton.setPressedIcon(playIconPressed);

        stopButton.setIcon(stopIconEnabled);
        stopButton.setDisabledIcon(stopIconDisabled);
        stopButton.setPressedIcon(stopIconPressed);

        pauseButton.setIcon(pauseIconEnabled);
        pauseButton.setDisabledIcon(pauseIconDisabled);
        pauseButton.setPressedIcon(pauseIconPressed);

        // Without borders only the icon images are visible.
        playButton.setBorder(null);
        pauseButton.setBorder(null);
        stopButton.setBorder(null);
        timeField.setBorder(null);
        timeField.setHorizontalAlignment(JTextField.CENTER);

        Font timeFont = new Font("Courier", Font.BOLD, 20);
        // Matching the parent's background and refusing focus makes the field read as a label.
        timeField.setBackground(soundPlayer.getBackground());
        timeField.setFocusable(false);
        timeField.setFont(timeFont);

        // Until the component reports PLAYING, only play is usable.
        pauseButton.setEnabled(false);
        stopButton.setEnabled(false);

        // The 0..100 range lasts only until the first updateTime sets the maximum to the track
        // length in tenths of a second.
        positionSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        positionSlider.setPreferredSize(new Dimension(300, 50));

        this.add(positionSlider, BorderLayout.NORTH);
        this.add(buttonsPanel, BorderLayout.SOUTH);
        this.revalidate();
        this.repaint();
        // Goes through SoundPlayer to the shared component, which on the Mac component answers
        // with INITED.
        soundPlayer.addSoundPlayerListener(this);

        this.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // DISPLAYABILITY_CHANGED fires both when the panel joins and when it leaves a
                // displayable hierarchy; either way the next updateTime rebuilds the slider, while
                // the buttons are reset only on joining.
                boolean displayableEvent = (e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0;
                if (displayableEvent) {
                    firstUpdate = true;
                    if (isDisplayable() && SoundPlayerControls.this.isDisplayable()) {

                        playButton.setEnabled(true);
                        pauseButton.setEnabled(false);
                        stopButton.setEnabled(false);
                        pauseButton.setIcon(pauseIconEnabled);

                    }
                }
            }

        });
        playButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The handlers change no button state themselves; that waits for the state the
                // component reports back.
                soundPlayer.play();
            }
        });


        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                soundPlayer.stop();
            }
        });

        pauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                soundPlayer.pause();
            }
        });

        positionSlider.addChangeListener(this);

    }

    private int i = 0;

    /**
     * Last maximum applied to the slider, in tenths of a second.
     */
    private int sliderMax;

    public void updateTime(double currentTime, double totalTime) {
        // A 185.3 s track gives a maximum of 1853, and ticks every 300 units fall 30 s apart.
        int sliderMax = (int) (totalTime * 10);
        if (firstUpdate || sliderMax != this.sliderMax) {
            // Detaching first keeps setValue(0) and setMaximum from sending seeks; the second
            // removal below finds nothing and does no harm.
            positionSlider.removeChangeListener(this);
            positionSlider.setValue(0);
            positionSlider.setMaximum(sliderMax);
            positionSlider.setPaintTicks(true);
            positionSlider.setMajorTickSpacing(300);
            this.sliderMax = sliderMax;
            firstUpdate = false;
        }
        positionSlider.removeChangeListener(this);
        // 65.4 s becomes slider value 654; the listener is re-attached only after this
        // programmatic move.
        positionSlider.setValue((int) (currentTime * 10));
        positionSlider.addChangeListener(this);

        // Fractions are truncated: 65.4 s gives 1 minute and 5 seconds, shown as 01:05; values
        // under 10 get a leading zero, and 100 minutes or more print three digits.
        int currentMinutes = (int) (currentTime / 60.0);
        int currentSeconds = (int) (currentTime % 60.0);
        int totalMinutes = (int) (totalTime / 60.0);
        int totalSeconds = (int) (totalTime % 60.0);
        String strCurMin = (currentMinutes < 10) ? "0" + currentMinutes : String.valueOf(currentMinutes);
        String strCurSec = (currentSeconds < 10) ? "0" + currentSeconds : String.valueOf(currentSeconds);
        String strTotMin = (totalMinutes < 10) ? "0" + totalMinutes : String.valueOf(totalMinutes);
        String strTotSec = (totalSeconds < 10) ? "0" + totalSeconds : String.valueOf(totalSeconds);
        String time = new String(strCurMin + ":" + strCurSec + " / " + strTotMin + ":" + strTotSec);

        timeField.setText(time);

    }


    public void doStop() {
        // Simulates a press on the stop button, so a stop request takes the same path as a user
        // click.
        stopButton.doClick();
    }

    /**
     * Runs on the component's pool threads, not the Swing event thread.
     */
    public void playerStatusUpdated(SoundPlayer.State state) {
        if (state == SoundPlayer.State.PLAYING) {
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
        } else if (state == SoundPlayer.State.PAUSED) {
            // Each PAUSED flips the toggle: the first shows pauseIconDown and sets isPaused, the
            // next restores the normal icon and clears it; play stays disabled in both.
            if (!isPaused) {
                pauseButton.setIcon(pauseIconDown);
                playButton.setEnabled(false);
                stopButton.setEnabled(true);
                pauseButton.setEnabled(true);
                isPaused = true;
            } else {
                playButton.setEnabled(false);
                stopButton.setEnabled(true);
                pauseButton.setEnabled(true);
                pauseButton.setIcon(pauseIconEnabled);
                isPaused = false;
            }
        } else if (state == SoundPlayer.State.STOPPED) {
            // Stopping also resets the pause toggle, so the next PAUSED again means pausing.
            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            stopButton.setEnabled(false);
            pauseButton.setIcon(pauseIconEnabled);
            isPaused = false;
            timeField.setText("00:00 / 00:00");
        } else if (state == SoundPlayer.State.INITED) {
            timeField.setText("00:00 / 00:00");
            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            stopButton.setEnabled(false);
        } else if (state == SoundPlayer.State.NOT_INITED) {
            // A NOT_INITED report is answered by asking the player to stop.
            soundPlayer.stop();
        }

    }

    public void stateChanged(ChangeEvent e) {
        int pos = ((JSlider) e.getSource()).getValue();
        // Integer division turns tenths into whole seconds, e.g. slider value 654 seeks to 65.
        soundPlayer.setPosition(pos / 10);
    }

    /**
     * Package-private so that SoundPlayer.open can reset the slider.
     */
    JSlider getPositionSlider() {
        return positionSlider;
    }


}
