/*
 * Lays out a blue grade selector: a white "GRADE LEVEL" label followed by image toggle buttons for
 * grades 1 to 10 and Extra. All the buttons share one ButtonGroup, so at most one stays selected.
 * Which grades can be used depends on the SSB's protocol mode and maximum grade. Each button
 * passes its level to setSelectedLevel when pressed.
 */
package com.cyveria.tir5.ssb;

import com.cyveria.tir5.cache.IconCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class GradePanel extends JPanel {

    private SSB ssb;
    
    /**
     * selectedGrade from 1 to 10 preselects that grade and -1 preselects Extra; any other value
     * leaves no button selected.
     */
    public GradePanel(SSB ssb, int selectedGrade) {
        this.ssb = ssb;
        setBackground(new Color(20, 104, 209));
        setLayout(new GridBagLayout());
        JLabel label = new JLabel("<html><center>GRADE<br>LEVEL</center></html>");
        label.setForeground(Color.WHITE);
        add(label, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
        ButtonGroup group = new ButtonGroup();
        
        for (int i=1; i<=10; i++) {
            JToggleButton button = new GradeLevelButton(i);
            if (i == selectedGrade) button.setSelected(true);
            // Mode 0 enables every grade, and mode 1 enables only grades up to ssb.getMaxGrade(),
            // for example 1 to 4 when it returns 4. Any other mode disables all ten. Extra is
            // always enabled.
            button.setEnabled(ssb.getProtocolMode() == 0 || (ssb.getProtocolMode() == 1 && i<=ssb.getMaxGrade()));
            final int index = i;
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSelectedLevel(index);
                }
            });
            group.add(button);
            add(button, new GridBagConstraints(i, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 2, 3, 2), 0, 0));
        }

        JToggleButton button = new GradeLevelButton(-1);
        if (-1 == selectedGrade) button.setSelected(true);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSelectedLevel(-1);
            }
        });
        group.add(button);
        add(button, new GridBagConstraints(11, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 2, 3, 5), 0, 0));
    }

    private void setSelectedLevel(int level) {
    }

    private class GradeLevelButton extends JToggleButton {

        private ImageIcon defIcon;
        private ImageIcon presIcon;
        private ImageIcon disIcon;
        private ImageIcon focIcon;

        /**
         * num -1 uses the name "extra" and other numbers use their digits. For 7 the icons are
         * 7.png, 7_p.png, 7_d.png and 7_f.png under /selectsongdialog/gradepanel/, used for the
         * default, pressed, disabled and rollover states.
         */
        public GradeLevelButton(int num) {
            this.setFocusable(false);
            
            String str = "";
            if (num == -1) {
                str = "extra";
            } else {
                str = String.valueOf(num);
            }
            System.out.println("/selectsongdialog/gradepanel/" + str + ".png");
            
            defIcon = IconCache.getInstance().getIcon("/selectsongdialog/gradepanel/" + str + ".png");
            presIcon = IconCache.getInstance().getIcon("/selectsongdialog/gradepanel/" + str + "_p.png");
            disIcon = IconCache.getInstance().getIcon("/selectsongdialog/gradepanel/" + str + "_d.png");
            focIcon = IconCache.getInstance().getIcon("/selectsongdialog/gradepanel/" + str + "_f.png");

            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setIcon(defIcon);
            setPressedIcon(presIcon);
            // The pressed image doubles as the selected image, so the chosen grade stays drawn as
            // pressed.
            setSelectedIcon(presIcon);
            setDisabledIcon(disIcon);
            setRolloverIcon(focIcon);
            setFocusPainted(false);
            // The button's minimum and preferred size are fixed to the default icon's size.
            setMinimumSize(new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight()));
            setPreferredSize(new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight()));
        }

        @Override
        public boolean contains(int x, int y) {
            // Only points inside a rounded rectangle the size of the default icon, with arc 3,
            // count as hits, so the clickable area matches the image.
            return new RoundRectangle2D.Double(0, 0, defIcon.getIconWidth(), defIcon.getIconHeight(), 3, 3).contains(new Point2D.Double(x, y));
        }
    }
}
