package com.cyveria.tir5.selectsongdialog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Moves a window by dragging and resizes it from the east and south bands given by the component's
 * border insets.
 */
public class WindowActionsAdapter extends MouseInputAdapter {

    private static final boolean DEBUG = false;

    /**
     * The constructor overwrites this field initializer.
     */
    private boolean isMovingAllowed = !isWinOS();
    private boolean isResizingAllowed = true;

    private Point offset;
    private Window window;
    private JComponent component;
    private Insets borderSize;
    /**
     * Cleared after each setLocation, and set again only by componentMoved. Drags that arrive
     * before the window reports its move are dropped, so they are not measured against a stale
     * location.
     */
    boolean movingEventsEnabled = isMovingAllowed;

    private int direction;
    private Dimension initialSize;
    private boolean isResizing = false;

    private double aspectRatio = -1.0;
    /**
     * Same throttle for setSize; componentResized re-enables it.
     */
    boolean resizingEventsEnabled = isResizingAllowed;

    private Dimension minimumSize = new Dimension(1, 1);

    /**
     * Constructs {@code WindowActionsAdapter}.
     *
     * @param window             instance of window to control moving and resizing
     * @param component          root panel to detect mouse interactions on its border
     * @param aspectRatio        desired aspect ratio or {@code -1} to enable free ratio resizing
     * @param resizeEnabled      if true, it allows resizing
     * @param moveOnMouseEnabled if true, the window can be moved by dragging (always allowed on Windows)
     */
    public WindowActionsAdapter(Window window, JComponent component, double aspectRatio, boolean resizeEnabled, boolean moveOnMouseEnabled) {
        this.window = window;
        this.component = component;
        isMovingAllowed = moveOnMouseEnabled || isWinOS();
        movingEventsEnabled = isMovingAllowed;
        // Zero, negative or near-zero ratios leave -1, which means free resizing.
        if (aspectRatio > 0.00001)
            this.aspectRatio = aspectRatio;
        // The component must have a border; its insets define the grab zones.
        borderSize = component.getBorder().getBorderInsets(component);
        isResizingAllowed = resizeEnabled;
        resizingEventsEnabled = resizeEnabled;
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                movingEventsEnabled = isMovingAllowed;
            }

            @Override
            public void componentResized(ComponentEvent e) {
                resizingEventsEnabled = isResizingAllowed;
            }
        });
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;
        // Press point in component coordinates. Both moving and resizing measure from it.
        offset = e.getPoint(); // remember offset
        if (isOnResizableBorders(e)) { // if on resizable border, start resize
            if (DEBUG) System.out.println("Start resizing");
            isResizing = true;
            // Deltas are added to this size, not to the current size. The component origin does
            // not move during an east or south resize, so the delta is cumulative.
            initialSize = window.getSize(); // targeted size
            window.repaint(); // full paint :)
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!isResizing && isResizingAllowed) { // if no resize
            handleDirections(e, true); // update cursor and direction
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!isResizing && isResizingAllowed) { // if no resize
            handleDirections(e, false); // update cursor only
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!isResizing && isResizingAllowed) { // set default direction
            window.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            direction = -1;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!isResizing && movingEventsEnabled) {
            if (offset == null || !SwingUtilities.isLeftMouseButton(e)) // no left-button press seen yet, or not a left drag
                return;
            Point where = e.getPoint(); // current mouse location
            where.translate(-offset.x, -offset.y); // minimal movement
            Point loc = window.getLocationOnScreen(); // bounds location on screen
            loc.translate(where.x, where.y); // new location on current mouse position
            // setLocation on an unchanged location fires no componentMoved, which would leave
            // moving disabled.
            if (!window.getLocationOnScreen().equals(loc)) { // if really moved
                window.setLocation(loc.x, loc.y);
                movingEventsEnabled = false;
            }
        } else if (isResizing && resizingEventsEnabled) {
            Point delta = e.getPoint(); // mouse delta
            delta.translate(-offset.x, -offset.y);

            // Direction codes come from handleDirections: 0 is east, 4 is south, 5 is south-east
            // and -1 is none.
            if (!isXResizeAllowed(direction)) delta.x = 0; // reset x to 0 - no autoresize on x
            if (!isYResizeAllowed(direction)) delta.y = 0; // reset y to 0 - no autoresize on y

            int newWidth = 0;
            int newHeight = 0;
            if (aspectRatio > 0) { // resize by keeping aspect ratio
                // The larger delta drives the resize. With ratio 1.5, 600x400 and delta (30,10),
                // the result is 630x420.
                if (Math.abs(delta.x) >= Math.abs(delta.y)) { // autosize on x
                    newWidth = (int) initialSize.getWidth() + delta.x;
                    newHeight = (int) Math.round(newWidth / aspectRatio); // height
                } else { // autosize on y
                    newHeight = (int) initialSize.getHeight() + delta.y;
                    newWidth = (int) Math.round(newHeight * aspectRatio);
                }
                // The whole minimum pair replaces both sides, whatever its ratio.
                if (newHeight < minimumSize.height || newWidth < minimumSize.width) { // if too small as restricted
                    newHeight = minimumSize.height;
                    newWidth = minimumSize.width;
                }
            } else { // free aspect ratio
                newWidth = (int) initialSize.getWidth() + delta.x;
                newHeight = (int) initialSize.getHeight() + delta.y;
                // In free mode each side is clamped on its own.
                if (newHeight < minimumSize.height)
                    newHeight = minimumSize.height;
                if (newWidth < minimumSize.width)
                    newWidth = minimumSize.width;
            }
            final Dimension newResizeWindowDimension = new Dimension(newWidth, newHeight);
            // Skipping an unchanged size matters: no componentResized would follow, and resizing
            // would stay disabled.
            if (!newResizeWindowDimension.equals(window.getSize())) {
                if (DEBUG) System.out.println("Resizing to: " + newWidth + "," + newHeight);
                resizingEventsEnabled = false;
                window.setSize(newResizeWindowDimension);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (isResizing) {
            window.repaint(); // full paint :)
            isResizing = false; // disable resizing
            if (DEBUG) System.out.println("End resizing");
        }
    }

    private boolean isXResizeAllowed(int direction) {
        // X may change only for east (0) and south-east (5).
        return (direction != -1) && (direction != 1) && (direction != 4); // true if is not south direction
    }

    private boolean isYResizeAllowed(int direction) {
        // Y may change only for south (4) and south-east (5).
        return (direction != -1) && (direction != 0) && (direction != 7); // true if is not east direction
    }

    /**
     * @param e mouseEvent
     * @return true if mouse is placed on East or South borders.
     */
    private boolean isOnResizableBorders(MouseEvent e) {
        if (isResizingAllowed) {
            // Strict comparison: with width 400 and a right inset of 5, only x from 396 to 399
            // counts.
            boolean onRightBorder = e.getX() > component.getWidth() - borderSize.right;
            boolean onBottomBorder = e.getY() > component.getHeight() - borderSize.bottom;
            return (onRightBorder || onBottomBorder);
        }
        return false;
    }

    /**
     * Changes cursor direction for given MouseEvent position.
     *
     * @param e               mouseEvent where direction is needed
     * @param changeDirection makes change on direction if true
     */
    private void handleDirections(MouseEvent e, boolean changeDirection) {
        if (!isResizingAllowed)
            return;
        boolean onRightBorder = e.getX() > component.getWidth() - borderSize.right;
        boolean onBottomBorder = e.getY() > component.getHeight() - borderSize.bottom;
        // Tested first, so the corner check below only runs on a border.
        if (!isOnResizableBorders(e)) {
            window.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // mouseEntered passes false, so only the cursor changes there.
            if (changeDirection) direction = -1;
        } else if (onRightBorder && onBottomBorder) {
            window.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
            if (changeDirection) direction = 5;
        } else if (onRightBorder) {
            window.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
            if (changeDirection) direction = 0;
        } else if (onBottomBorder) {
            window.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
            if (changeDirection) direction = 4;
        }
    }

    /**
     * @return true if OS is Windows
     */
    private boolean isWinOS() {
        return System.getProperty("os.name").toLowerCase().indexOf("win") > -1;
    }

    /**
     * The Dimension is kept by reference, so later changes to it take effect.
     */
    public void setMinimumSize(final Dimension minSize) {
        this.minimumSize = minSize;
    }

}
