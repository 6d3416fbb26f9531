/*
 * A modal dialog shown after a warm-up that offers to repeat it or go on. Next either stores the
 * following warm-up number in model property 36 and opens that warm-up's song, or, after the last
 * one, resets the property to 0 and shows song selection. Closing the window also shows song
 * selection.
 */
package com.cyveria.tir5.warmupdialog;

import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RepeatNextDialog extends JDialog
{


    /**
     * Warm-ups are numbered from 1, so the Next button reads "Done" once currentWarmUp reaches 3.
     */
    private static final int LAST_WARMUP = 3;

    private TIR5Facade facade;
    

    public RepeatNextDialog(final TIR5Facade facade, final int currentWarmUp)
    {
        this.facade = facade;
        
        JPanel backPanel = new JPanel();
        getContentPane().add(backPanel, BorderLayout.CENTER);

        JButton repeatButton = new JButton("Repeat");
        repeatButton.setFocusable(false);
        repeatButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only hides the dialog, returning control to whoever showed it modally; nothing
                // on the facade is called.
                RepeatNextDialog.this.setVisible(false);
            }
        });

        JButton nextButton = new JButton("");

        if (currentWarmUp < LAST_WARMUP)
            nextButton.setText("Go to Warm-up " + (currentWarmUp+1));
        else
            nextButton.setText("Done");
            
        nextButton.setFocusable(false);
        nextButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The array is zero-based, so index currentWarmUp is the next warm-up: from
                // warm-up 1 the property becomes 2 and getWarmUps()[1] opens. The property is
                // written first, so it already holds the new number when openSong runs.
                if (currentWarmUp < LAST_WARMUP)
                {
                    facade.getModel().setProperty(null, 36, currentWarmUp + 1);
                    RepeatNextDialog.this.setVisible(false);
                    facade.openSong(facade.getModel().getWarmUps()[currentWarmUp].toSong(facade.getSongsDir()));
                }
                else
                {
                    facade.getModel().setProperty(null, 36, 0);
                    RepeatNextDialog.this.setVisible(false);
                    RepeatNextDialog.this.facade.showSelectSongDialog();
                }
            }
        });

        backPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        backPanel.add(repeatButton);
        backPanel.add(nextButton);

        addWindowListener(new WindowAdapter()
         {
            @Override
            public void windowClosing(WindowEvent e)
            {
                facade.showSelectSongDialog();
            }
        });

        setModal(true);
        setResizable(false);
        pack();
    }
}
