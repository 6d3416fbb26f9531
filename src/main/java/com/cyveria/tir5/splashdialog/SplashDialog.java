/*
 * Modal, undecorated, always-on-top popup that shows one image from the splash dialog resources
 * above a checkbox. A mouse click on the dialog stops the given sound player and hides the dialog.
 * Ticking the checkbox does the same after setting model property 34 to true through the facade.
 * Because the dialog is modal, showing it blocks the caller until one of these hides it.
 */
package com.cyveria.tir5.splashdialog;

import com.cyveria.sound.SoundPlayerComponent;
import com.cyveria.tir5.cache.IconCache;
import com.cyveria.tir5.guicontrols.Label;
import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class SplashDialog extends JDialog {

    private TIR5Facade facade;

    public SplashDialog(TIR5Facade facade, String filename, final SoundPlayerComponent player) {
        this.facade = facade;
        setAlwaysOnTop(true);
        setModal(true);
        setResizable(false);
        setUndecorated(true);

        Label imageLabel = new Label(IconCache.getInstance().getIcon("/splashdialog/" + filename));
        JCheckBox checkBox = new JCheckBox("Don't show me these popups any more");
        checkBox.setBackground(Color.white);
        checkBox.setSelected(false);
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SplashDialog.this.facade.getModel().setProperty(null, 34, true);
                player.stop();
                setVisible(false);
            }
        });

        // Width follows the image, and height adds the checkbox row, so the checkbox in the south
        // slot fits under the image without squeezing it.
        setSize(imageLabel.getPreferredSize().width,
                imageLabel.getPreferredSize().height + checkBox.getPreferredSize().height);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(imageLabel, BorderLayout.CENTER);
        getContentPane().add(checkBox, BorderLayout.SOUTH);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                player.stop();
                setVisible(false);
            }
        });

        facade.centerFrame(this);
    }
}
