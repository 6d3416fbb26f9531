/*
 * Stacks a component above a centered caption label in a BorderLayout with no gaps.
 */
package com.cyveria.tir5.guicontrols;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SignedPanel extends JPanel
{
    public SignedPanel(JComponent component, String description)
    {
        this.setOpaque(false);
        Label lbl = new Label(description);
        // Keeps the label's natural width but fixes its height at 12 pixels, with text aligned to
        // the top.
        lbl.setPreferredSize(new Dimension((int)lbl.getPreferredSize().getWidth(), 12));
        lbl.setHorizontalAlignment(JLabel.CENTER);
        lbl.setVerticalAlignment(JLabel.TOP);
        this.setLayout(new BorderLayout(0, 0));
        this.add(component, BorderLayout.NORTH);
        this.add(lbl, BorderLayout.SOUTH);
    }
}
