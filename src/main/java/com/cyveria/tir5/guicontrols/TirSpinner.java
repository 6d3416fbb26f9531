/*
 * Builds a tempo or key spinner whose editor is a TempoView or KeyView, with image Buttons at
 * fixed pixel positions as its arrows. The constructor stores the type, installs the view as both
 * editor and change listener, and then sets SpinnerUI, which creates an UpButton and a DownButton.
 * Their setBounds overrides read the outer type, so the type must be stored before the UI is set.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.mainscreen.southpanel.KeyView;
import com.cyveria.tir5.mainscreen.southpanel.TempoView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class TirSpinner extends JSpinner
{
    public static final int TYPE_TEMPO =1;
    public static final int TYPE_KEY = 2;
    private SpinnerUI UI;
    private int type;

    /**
     * Ignores the bounds the layout asks for: the up arrow goes to x 38 for tempo or x 32 for key,
     * at y 3, at its image size. For any other type the call does nothing, so the button keeps its
     * old bounds.
     */
    private class UpButton extends Button
    {
        public UpButton()
        {
            super(Button.TYPE_SPINNER_UP);
        }

        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            if(TirSpinner.this.type == TirSpinner.TYPE_TEMPO)
                super.setBounds(38, 3, (int)this.getPreferredSize().getWidth(), (int)this.getPreferredSize().getHeight());
            else
                if(TirSpinner.this.type == TirSpinner.TYPE_KEY)
                    super.setBounds(32, 3, (int)this.getPreferredSize().getWidth(), (int)this.getPreferredSize().getHeight());
        }
    }

    /**
     * Same placement rule as UpButton, but at y 19 instead of 3.
     */
    private class DownButton extends Button
    {
        public DownButton()
        {
            super(Button.TYPE_SPINNER_DOWN);
        }

        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            if(TirSpinner.this.type == TirSpinner.TYPE_TEMPO)
                super.setBounds(38, 19, (int)this.getPreferredSize().getWidth(), (int)this.getPreferredSize().getHeight());
            else
                if(TirSpinner.this.type == TirSpinner.TYPE_KEY)
                    super.setBounds(32, 19, (int)this.getPreferredSize().getWidth(), (int)this.getPreferredSize().getHeight());
        }
    }

    public TirSpinner(int type)
    {
        this(type, null);
    }

    public TirSpinner(int type, SpinnerModel model)
    {
        super();
        this.type = type;
        // A null model keeps the number model that JSpinner's no-argument constructor creates.
        if (model != null)
            this.setModel(model);
        JComponent view = null;
        switch(type)
        {
            case TYPE_TEMPO:
                view = new TempoView(this);
                break;
            case TYPE_KEY:
                view = new KeyView(this);
                break;
        }
        // With an unknown type no view is made, and the spinner keeps the editor JSpinner
        // installed.
        if(view != null)
        {
            this.setEditor(view);
            // The cast requires the view to implement ChangeListener, so the view is told of each
            // value change.
            this.addChangeListener((ChangeListener) view);
        }
        this.UI = new SpinnerUI(this);
        this.setUI(UI);
        // Preferred size is the editor's alone; no width is added for the arrow buttons.
        int width = (int) this.getEditor().getPreferredSize().getWidth();
        int height = (int) this.getEditor().getPreferredSize().getHeight();
        this.setPreferredSize(new Dimension(width, height));
        this.setBorder(null);
        this.setOpaque(false);
    }

    private class SpinnerUI extends BasicSpinnerUI
    {
        TirSpinner spinner;

        public SpinnerUI(TirSpinner spinner)
        {
            super();
            this.spinner = spinner;
        }

        @Override
        protected Component createNextButton()
        {
            // installNextButtonListeners attaches BasicSpinnerUI's handler, which steps the value
            // up on press and repeats while the button is held.
            Button nextButton = new UpButton();
            this.installNextButtonListeners(nextButton);
            return nextButton;
        }

        @Override
        protected Component createPreviousButton()
        {
            // Same wiring for the down arrow, stepping the value back.
            Button previousButton = new DownButton();
            this.installPreviousButtonListeners(previousButton);
            return previousButton;
        }

        @Override
        public void paint(Graphics g, JComponent c)
        {
            super.paint(g, c);
        }
    }
}
