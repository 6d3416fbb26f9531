package com.cyveria.tir5.intro;

import com.cyveria.tir5.mainscreen.ProjectProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutDialog extends JDialog {
    public AboutDialog() {
        this.setTitle("About");
        this.setModal(true);
        this.setResizable(false);
        this.getContentPane().setLayout(new GridBagLayout());

        // About text label
        JLabel aboutLabel = new JLabel(
            new StringBuilder().append("<html>").
                append(ProjectProperties.getInstance().getProjectName()).append("<br><br>").
                append("build ").append("5.05").append("<br><br>").
                append("Copyright © 2008-").append(Calendar.getInstance().get(Calendar.YEAR)).
                append(" Example Software, Inc. All rights reserved.<br>").
                append("<html>")
                .toString());

        //Ok button
        JButton okButton = new JButton("OK");
        // Keeps the OK button from taking keyboard focus when the dialog opens.
        okButton.setFocusable(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is only hidden, not disposed, so the same instance can be shown
                // again.
                AboutDialog.this.setVisible(false);
            }
        });

        // URL
        final JLabel urlLabel = new JLabel("http://product.example");
        // The underline is derived from the about label's font, so the link keeps the same face
        // and size as the text above it.
        Map fontAttributes = new HashMap();
        fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        urlLabel.setFont(aboutLabel.getFont().deriveFont(fontAttributes));
        urlLabel.setForeground(Color.blue);
        // One adapter swaps the cursor to a hand while the pointer is over the link and opens the
        // browser on click.
        MouseAdapter ma = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                urlLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                urlLabel.setCursor(Cursor.getDefaultCursor());
            }

            public void mouseClicked(MouseEvent e) {
                try {
                    // Desktop throws if browsing is unsupported on this platform; the catch below
                    // prints that and leaves the dialog open.
                    Desktop.getDesktop().browse(new URL("http://product.example").toURI());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        urlLabel.addMouseListener(ma);
        urlLabel.addMouseMotionListener(ma);

        // Each add takes the next row, so the text, link and button land in rows 0, 1 and 2.
        int index = 0;

        this.getContentPane().add(aboutLabel, new GridBagConstraints(0, index++, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 20, 5, 10), 0, 0));
        this.getContentPane().add(urlLabel, new GridBagConstraints(0, index++, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
             new Insets(10, 20, 5, 10), 0, 0));
        // The button gets no side padding, only 5 px above and 10 px below.
        this.getContentPane().add(okButton, new GridBagConstraints(0, index++, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 0, 10, 0), 0, 0));

        // pack must come after all adds so the fixed, non-resizable size fits them.
        this.pack();
    }
}
