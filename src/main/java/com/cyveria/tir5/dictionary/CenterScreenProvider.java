/*
 * Callback that renderers use to position a window before they show it.
 */
package com.cyveria.tir5.dictionary;

import java.awt.Window;

public interface CenterScreenProvider {
    void centerWindowOnScreen(Window win);
}
