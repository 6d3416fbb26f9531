/*
 * Label showing the given text in white, in a font looked up by descriptor in the shared font
 * cache.
 */
package com.cyveria.tir5.selectsongdialog;

import com.cyveria.tir5.cache.FontCache;

import java.awt.Color;

import javax.swing.JLabel;

public class TopLabel extends JLabel {
    public TopLabel(String text) {
        super(text);
        setFont(FontCache.getInstance().getFont("Arial-PLAIN-29"));
        setForeground(Color.WHITE);
    }
}
