/*
 * Makes the image-only buttons used in the north and south panels and in two dialogs, each type
 * with its own four images from IconCache. Besides the normal enabled state, it keeps a second
 * switch, enabledFlag, which the inner CustomButtonModel ANDs into isEnabled. So
 * setEnabledFlag(false) greys the button and stops presses without touching the state set through
 * setEnabled. paintComponent draws one image chosen from the model, contains narrows hits to a
 * rounded rectangle inset 3 pixels, and every size getter returns the default image's size.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.cache.IconCache;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class RoundedButton extends JButton
{
    public static final int TYPE_NOTES = 1;
    public static final int TYPE_VOLUME = 2;
    public static final int TYPE_SELECT = 3;
    public static final int TYPE_METRO = 4;
    public static final int TYPE_VOPLAY = 5;
    public static final int TYPE_CLEAR = 6;
    public static final int TYPE_REWIND = 7;
    public static final int TYPE_PLAY = 8;
    public static final int TYPE_STOP = 9;
    public static final int TYPE_RECORD = 10;
    public static final int TYPE_PREVIEW_INSTRUMENT = 11;
    public static final int TYPE_LISTEN = 12;

    private ImageIcon defIcon;
    private ImageIcon presIcon;
    private ImageIcon disIcon;
    private ImageIcon focIcon;
    private int type;
    private String toolTipText;

    public RoundedButton(int type)
    {
        super();
        // Clicking the button never moves keyboard focus to it.
        this.setFocusable(false);
        // The custom model must be in place before setType and any painting, since painting and
        // press handling ask the model whether the button is enabled. It is still a
        // DefaultButtonModel, so the cast in paintComponent holds.
        this.setModel(new CustomButtonModel());
        this.setType(type);
    }

    /**
     * Second enable switch, true by default. Only CustomButtonModel.isEnabled reads it; the
     * component's own enabled property is separate.
     */
    private boolean enabledFlag = true;

    public void setEnabledFlag(boolean value)
    {
        // An unchanged value skips the repaint. Otherwise the repaint makes paintComponent query
        // the model again and show the disabled or normal image.
        if(this.enabledFlag == value) return; // no action
        this.enabledFlag = value;
        this.repaint();
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * A type without a case below keeps the previous images. On the constructor's call, defIcon is
     * then null and the size lines at the end throw NullPointerException.
     */
    public void setType(int type)
    {
        this.type = type;
        switch(type)
        {
            case RoundedButton.TYPE_NOTES:
                this.defIcon = IconCache.getInstance().getIcon("/northpanel/notes/notes.png");
                this.presIcon = IconCache.getInstance().getIcon("/northpanel/notes/notes_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/northpanel/notes/notes_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/northpanel/notes/notes_f.png");
                break;
            case RoundedButton.TYPE_VOLUME:
                this.defIcon = IconCache.getInstance().getIcon("/northpanel/volume/volume.png");
                this.presIcon = IconCache.getInstance().getIcon("/northpanel/volume/volume_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/northpanel/volume/volume_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/northpanel/volume/volume_f.png");
                break;
            case RoundedButton.TYPE_SELECT:
                this.defIcon = IconCache.getInstance().getIcon("/northpanel/select/select.png");
                this.presIcon = IconCache.getInstance().getIcon("/northpanel/select/select_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/northpanel/select/select_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/northpanel/select/select_f.png");
                break;
            case RoundedButton.TYPE_CLEAR:
                this.defIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/clear.png");
                this.presIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/clear_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/clear_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/clear_f.png");
                break;
            case RoundedButton.TYPE_REWIND:
                this.defIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/rewind.png");
                this.presIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/rewind_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/rewind_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/rewind_f.png");
                break;
            case RoundedButton.TYPE_PLAY:
                this.defIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/play.png");
                this.presIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/play_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/play_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/play_f.png");
                break;
            case RoundedButton.TYPE_STOP:
                this.defIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/stop.png");
                this.presIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/stop_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/stop_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/stop_f.png");
                break;
            case RoundedButton.TYPE_RECORD:
                this.defIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/record.png");
                this.presIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/record_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/record_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/southpanel/controlpanel/record_f.png");
                break;
            // This type and TYPE_LISTEN reuse the default image when disabled. The preview button
            // shows one image for both pressed and rollover, while TYPE_LISTEN has separate click
            // and rollover images.
            case RoundedButton.TYPE_PREVIEW_INSTRUMENT:
                this.defIcon = IconCache.getInstance().getIcon("/volumedialog/preview_button.png");
                this.presIcon = IconCache.getInstance().getIcon("/volumedialog/preview_button_rollover.png");
                this.disIcon = IconCache.getInstance().getIcon("/volumedialog/preview_button.png");
                this.focIcon = IconCache.getInstance().getIcon("/volumedialog/preview_button_rollover.png");
                break;
            case RoundedButton.TYPE_LISTEN:
                this.defIcon = IconCache.getInstance().getIcon("/infopanel/listen_button.png");
                this.presIcon = IconCache.getInstance().getIcon("/infopanel/listen_button_click.png");
                this.disIcon = IconCache.getInstance().getIcon("/infopanel/listen_button.png");
                this.focIcon = IconCache.getInstance().getIcon("/infopanel/listen_button_rollover.png");
                break;
        }
        this.setOpaque(false);
        this.setContentAreaFilled(false);
        this.setBorderPainted(false);
        this.setIcon(this.defIcon);
        this.setPressedIcon(this.presIcon);
        this.setDisabledIcon(this.disIcon);
        this.setRolloverIcon(this.focIcon);
        this.setFocusPainted(false);
        if(this.toolTipText != null)
            this.setToolTipText(this.toolTipText);
        this.setMinimumSize(new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight()));
        this.setPreferredSize(new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight()));
    }

    /**
     * The hit area is the default image's bounds shrunk by 3 pixels on every side, with corner
     * arcs of 6. For a 40x24 image that is the rectangle from (3,3) to (37,21): (20,12) hits,
     * while (1,12) and (38,12) miss. The image's outer 3-pixel margin therefore never starts a
     * rollover or a press.
     */
    @Override
    public boolean contains(int x, int y)
    {
        return new RoundRectangle2D.Double(3, 3, this.defIcon.getIconWidth() - 6, this.defIcon.getIconHeight() - 6,
                6, 6).contains(new Point2D.Double(x, y));
    }

    /**
     * Disabled outranks pressed, which outranks rollover. While enabledFlag is false the model
     * reports disabled, so the disabled image shows even though setEnabled(true) was called. A
     * null rollover image falls back to the default one.
     */
    @Override
    protected void paintComponent(Graphics graphics)
    {
        // The copy takes the rendering hints and is disposed afterwards, leaving the caller's
        // Graphics as it was.
        Graphics2D g = (Graphics2D)graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        // The cast holds because the constructor installs CustomButtonModel, a DefaultButtonModel
        // subclass.
        DefaultButtonModel model = (DefaultButtonModel) this.getModel();
        if(!model.isEnabled())
            g.drawImage(this.disIcon.getImage(), 0, 0, null);
        else
            if(model.isPressed())
                g.drawImage(this.presIcon.getImage(), 0, 0, null);
            else
                if(model.isRollover() && this.focIcon != null)
                    g.drawImage(this.focIcon.getImage(), 0, 0, null);
                else
                    g.drawImage(this.defIcon.getImage(), 0, 0, null);
        g.dispose();
    }

    /**
     * Size is always the default image's size, read on each call; sizes stored by the setters in
     * setType are not consulted.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight());
    }

    @Override
    public Dimension getMaximumSize()
    {
        return new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight());
    }

    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight());
    }

    /**
     * Reports enabled only when both the standard state and the outer enabledFlag are true.
     * DefaultButtonModel checks isEnabled before changing armed, pressed or rollover, so while
     * enabledFlag is false the mouse cannot arm, press or highlight the button, and no action
     * event fires.
     */
    private class CustomButtonModel extends DefaultButtonModel
    {
        /**
         * True only for the span of a setEnabled call, so isEnabled reports the raw state while
         * the superclass updates it.
         */
        private boolean stdBehavior = false;

        @Override
        public boolean isEnabled() // modified behavior
        {
            if (stdBehavior) {
                return super.isEnabled();
            } else {
                return super.isEnabled() & enabledFlag;
            }
        }

        /**
         * DefaultButtonModel.setEnabled returns early when isEnabled already equals the new value.
         * Raising stdBehavior makes that check see the real state. Without it, with enabledFlag
         * false, setEnabled(false) would be skipped because the ANDed value is already false, and
         * the stored enabled bit would stay on.
         */
        @Override
        public void setEnabled(boolean value) // modified behavior
        {
            stdBehavior = true;
            super.setEnabled(value);
            stdBehavior = false;
        }
    }
}
