/*
 * Shows an IMAGE definition by loading its file into a label that replaces the content of a reused
 * modal dialog. The dialog is packed to the image, centered through the provider and shown until
 * the user closes it. Loading errors are logged.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.tir5.dictionary.WordDefinition.Type;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageWordDefinitionRenderer extends JDialog implements WordDefintionRenderer {
    private static final Log log = LogFactory.getLog(ImageWordDefinitionRenderer.class);
    public ImageWordDefinitionRenderer(JFrame owner) {
        super(owner);
        setModal(true);
        // Each show call replaces this with a title built from the word.
        setTitle("TIR5 Diagram");
    }
    public void showDiagram(int num) {

    }
    @Override
    public void show(WordDefinition definition, CenterScreenProvider provider) {
        if (definition.getType() != WordDefinition.Type.IMAGE) throw new IllegalArgumentException();
        try {
            JLabel label = new JLabel(new ImageIcon(definition.getFile().getAbsolutePath()));
            // Removing the old label leaves only the current image when the dialog is reused.
            getContentPane().removeAll();
            getContentPane().add(label, BorderLayout.CENTER);
            pack();
            this.setTitle("TIR Dictionary - " + definition.getWord());
            provider.centerWindowOnScreen(this);
            setVisible(true);
        }
        catch(Exception e) {
            log.error("Error loading diagram", e);
        }

    }
}
