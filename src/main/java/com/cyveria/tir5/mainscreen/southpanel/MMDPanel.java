/*
 * Shows three labelled sliders, master, melody and band, that mirror model properties 40, 42 and
 * 41 in both directions. Moving a slider writes its value divided by its maximum to its property,
 * and a property change from the model moves the slider through setSliderValue. Slider moves are
 * ignored until init supplies the model. The sliders stay disabled until a protocol state change
 * arrives, and DISABLE_ALL turns them off again.
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.guicontrols.Label;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MMDPanel extends JPanel implements SingSongExtension, SongPropertyListener, ProtocolEventListener
{

    private static final Log log = LogFactory.getLog(MMDPanel.class);
    private JSlider masterSlider, melodySlider, bandSlider;
    /**
     * Null before init and after disposeSS; the slider listeners check it and ignore changes
     * meanwhile.
     */
    private SSModel ssmodel;

    public MMDPanel(TIR5Facade facade)
    {
        this.setOpaque(false);
        JLabel masterLabel = new Label("MASTER");
        JLabel melodyLabel = new Label("MELODY");
        JLabel bandLabel = new Label("BAND");

        // MMDSlider keeps JSlider's default 0..100 range, which both the write below and
        // setSliderValue depend on.
        masterSlider = new MMDSlider(MMDSlider.MMD, 1);
        masterSlider.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                if (ssmodel != null)
                {
                    // The position is scaled to a fraction of the maximum, so 37 on a 0..100
                    // slider stores 0.37. MMDPanel.this is passed as the source of the change.
                    double newValue = (double) ((JSlider) e.getSource()).getValue() / ((JSlider) e.getSource()).getMaximum();
                    ssmodel.setProperty(MMDPanel.this, 40, newValue);
                }
            }
        });
        melodySlider = new MMDSlider(MMDSlider.MMD, 2);
        melodySlider.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                if (ssmodel != null)
                {
                    double newValue = (double) ((JSlider) e.getSource()).getValue() / ((JSlider) e.getSource()).getMaximum();
                    // Melody writes property 42; the band slider below writes 41.
                    ssmodel.setProperty(MMDPanel.this, 42, newValue);
                }
            }
        });
        bandSlider = new MMDSlider(MMDSlider.MMD, 3);
        bandSlider.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                if (ssmodel != null)
                {
                    double newValue = (double) ((JSlider) e.getSource()).getValue() / ((JSlider) e.getSource()).getMaximum();
                    ssmodel.setProperty(MMDPanel.this, 41, newValue);
                }
            }
        });

        setLayout(new GridBagLayout());
        add(masterLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(masterSlider, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(melodyLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(melodySlider, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(bandLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(bandSlider, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Fixes the panel at the size computed from its labels and sliders, so layouts neither
        // stretch nor shrink it.
        setMaximumSize(getPreferredSize());
        setMinimumSize(getPreferredSize());

        // Disabled until handleProtocolEvent receives a state change.
        masterSlider.setEnabled(false);
        melodySlider.setEnabled(false);
        bandSlider.setEnabled(false);

        if (facade != null)
            facade.getProtocolEnforcement().addProtocolListener(this);
    }

    /**
     * Stops listening to model properties; afterwards slider moves are ignored until init runs
     * again.
     */
    public void disposeSS()
    {
        ssmodel.removeListener(this);
        ssmodel = null;
    }

    /**
     * Registers for property changes, then loads the three current values, which must be Double.
     * Because ssmodel is already set, a slider that moves here writes back its rounded value: a
     * stored 0.257 moves the slider to 26, and its listener stores 0.26.
     */
    public void init(SSModel model, SSFacade facade)
    {
        ssmodel = model;
        ssmodel.addListener(this);
        setSliderValue(bandSlider, ((Double) model.getProperty(41)).doubleValue());
        setSliderValue(masterSlider, ((Double) model.getProperty(40)).doubleValue());
        setSliderValue(melodySlider, ((Double) model.getProperty(42)).doubleValue());
    }

    /**
     * Other property numbers are ignored. The value must be a Double, or the cast fails.
     */
    public void propertyChanged(SSModel model, int propertyName, Object value)
    {
        if (propertyName == 41)
        {
            setSliderValue(bandSlider, ((Double) value).doubleValue());
        }
        else if (propertyName == 40)
        {
            setSliderValue(masterSlider, ((Double) value).doubleValue());
        }
        else if (propertyName == 42)
        {
            setSliderValue(melodySlider, ((Double) value).doubleValue());
        }
    }

    /**
     * Assumes a 0..100 slider range. The value is rounded, so 0.257 gives 26. setValue runs
     * only when the position actually differs.
     */
    private void setSliderValue(JSlider slider, double value)
    {
        int oldValue = slider.getValue();
        // Values outside 0..1 give positions outside the slider range, which JSlider's model
        // clamps, so 1.2 gives 120 and ends at 100.
        int newValue = (int) Math.round(100 * value);

        if (Math.abs(oldValue - newValue) > 0)
        {
            slider.setValue(newValue);
        }
    }

    /**
     * Each of the four listed states, as well as DEBUG mode, enables all three sliders, so they
     * stay usable while playing and recording; only DISABLE_ALL turns them off. A state change
     * with any other state and mode leaves them as they are.
     */
    public void handleProtocolEvent(ProtocolEvent e)
    {
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED)
        {
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED)
            {
                masterSlider.setEnabled(true);
                melodySlider.setEnabled(true);
                bandSlider.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED)
            {
                masterSlider.setEnabled(true);
                melodySlider.setEnabled(true);
                bandSlider.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING)
            {
                masterSlider.setEnabled(true);
                melodySlider.setEnabled(true);
                bandSlider.setEnabled(true);
            }
            if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING)
            {
                masterSlider.setEnabled(true);
                melodySlider.setEnabled(true);
                bandSlider.setEnabled(true);
            }
            if (e.getParameters()[1] == ProtocolEnforcement.ProtocolMode.DEBUG)
            {
                masterSlider.setEnabled(true);
                melodySlider.setEnabled(true);
                bandSlider.setEnabled(true);
            }
        }
        if (e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL)
        {
            masterSlider.setEnabled(false);
            melodySlider.setEnabled(false);
            bandSlider.setEnabled(false);
        }
    }
}
