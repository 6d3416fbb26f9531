/*
 * Shows a borderless, modal, always-on-top splash dialog centred on screen that holds a
 * SplashScreenPanel and acts as the listener for its buttons. The "play" command hides the dialog,
 * which lets a caller blocked in setVisible(true) continue, while "quit" or closing the window
 * calls facade.destroy(). Mouse presses and drags on the panel go to a WindowActionsAdapter.
 */
package com.cyveria.tir5.splashscreen;

import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.selectsongdialog.WindowActionsAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

public class SplashScreenDialog extends JDialog implements ActionListener {

    private TIR5Facade facade;

    public SplashScreenDialog(TIR5Facade facade) {
        this.facade = facade;
        
        setUndecorated(true);
        setAlwaysOnTop(true);
        setModal(true);
        setResizable(false);
        
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                SplashScreenDialog.this.facade.destroy();
            }
        });
        getContentPane().setLayout(new BorderLayout());
        // The dialog passes itself so that the panel's buttons report their action commands to
        // actionPerformed.
        SplashScreenPanel splashScreenPanel = new SplashScreenPanel(this);
        getContentPane().add(splashScreenPanel, BorderLayout.CENTER);
        splashScreenPanel.setBorder(BorderFactory.createEmptyBorder());
        
        //move/resize actions
        boolean isWinOS = isWinOS();
        WindowActionsAdapter windowMover = new WindowActionsAdapter(this, splashScreenPanel, 0, false, isWinOS);
        splashScreenPanel.addMouseListener(windowMover);
        splashScreenPanel.addMouseMotionListener(windowMover);

        // pack must come first, because centring with a null parent uses the packed size to put
        // the dialog in the middle of the screen.
        pack();
        setLocationRelativeTo(null);
    }
    
    public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("play")) {
                setVisible(false);
            } else if (e.getActionCommand().equals("quit")) {
                facade.destroy();
            }
        }
    
    private boolean isWinOS() {
    // Any os.name that contains "win" after lowercasing makes this return true.
    String os = System.getProperty("os.name").toLowerCase();
        if (os.indexOf("win") > -1) {
            return true;
        }
        return false;
    } 
}
