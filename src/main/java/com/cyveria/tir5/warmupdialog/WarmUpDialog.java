/*
 * A modal dialog that asks whether to warm up before singing. Yes sets model property 36 to 1 and
 * opens the first warm-up song. No, or closing the window, shows song selection instead. The check
 * box takes its starting state from model property 35 and writes its state back there on each
 * click. Text, question, buttons and check box are stacked in one GridBagLayout column.
 */
package com.cyveria.tir5.warmupdialog;

import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarmUpDialog extends JDialog
{
    private TIR5Facade facade;

    public WarmUpDialog(final TIR5Facade facade)
    {
        this.facade = facade;

        JPanel backPanel = new JPanel();
        getContentPane().add(backPanel, BorderLayout.CENTER);

        JLabel mainLabel = new JLabel(
        "<html>Pro Vocal Coaches strongly recommend warming up your\tvoice<br> before singing.&nbsp;&nbsp;It's also the best way to get high scores in <i><u>Tune in<br> To Reading!</u></i>&nbsp;&nbsp;(BTW-You do earn points when you do the warm-<br>ups.)</html>");

        JLabel questionLabel = new JLabel("Do you want to Warm-up now?");

        JPanel buttonPanel = new JPanel();
        JButton yesButton = new JButton("Yes");
        yesButton.setFocusable(false);
        yesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Property 36 gets the one-based number 1 while the song comes from index 0, the
                // same numbering the repeat dialog uses when it advances.
                facade.getModel().setProperty(null, 36, 1);
                WarmUpDialog.this.setVisible(false);
                facade.openSong(facade.getModel().getWarmUps()[0].toSong(facade.getSongsDir()));
            }
        });

        JButton noButton = new JButton("No");
        noButton.setFocusable(false);
        noButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Hidden first, so this dialog is no longer visible when song selection opens.
                WarmUpDialog.this.setVisible(false);
                facade.showSelectSongDialog();
            }
        });


        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(yesButton);
        buttonPanel.add(noButton);

        final JCheckBox checkBox = new JCheckBox("Don't show me this dialog box again");
        // Compared by identity with the Boolean.TRUE instance, so the box starts checked only when
        // the property holds that very object.
        if(facade.getModel().getProperty(35) == Boolean.TRUE )
            checkBox.setSelected(true);

        checkBox.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Stores the state on every click, so unchecking writes false back.
                facade.getModel().setProperty(null, 35, checkBox.isSelected());
            }
        });

        // One column with rows 0 to 3, each cell centred at its natural size; the insets add 7 px
        // margins at the outer edges.
        backPanel.setLayout(new GridBagLayout());
        backPanel.add(mainLabel,     new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 7, 0, 7), 0, 0));
        backPanel.add(questionLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        backPanel.add(buttonPanel,   new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        backPanel.add(checkBox,      new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 7,0), 0, 0));

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing from the title bar leaves property 36 untouched here and goes straight
                // to song selection, as No does.
                facade.showSelectSongDialog();
            }
        });

        // Being modal, showing it blocks the caller until a button or the close box hides it; pack
        // sizes it around the label's fixed line breaks.
        setModal(true);
        setResizable(false);
        pack();
    }
}
