/*
 * Shows an HTML word definition in a modal, always-on-top 640x480 dialog that holds a read-only
 * JEditorPane inside a scroll pane. show loads the definition's file into the pane as a file URL,
 * then titles and centers the dialog and blocks until the user closes it. A page that fails to
 * load is logged, and the dialog still opens.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.tir5.dictionary.WordDefinition.Type;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HTMLWordDefinitionRenderer extends JDialog implements WordDefintionRenderer {
    private static final Log log = LogFactory.getLog(HTMLWordDefinitionRenderer.class);
    /**
     * Reused for every definition; each setPage call replaces the previous page.
     */
    JEditorPane pane = new JEditorPane();
    public HTMLWordDefinitionRenderer(JFrame owner) {
        super(owner);
        setModal(true);
        setAlwaysOnTop(true);
        setSize(new Dimension(640, 480));
        getContentPane().setLayout(new BorderLayout());
        pane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(pane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(scrollPane);
    }
    @Override
    public void show(WordDefinition definition, CenterScreenProvider provider) {
        // Unlike the audio renderer, this one throws on a wrong type instead of ignoring it.
        if (definition.getType() != WordDefinition.Type.HTML) throw new IllegalArgumentException();
        try {
            log.info("definition.getFile().toURI().toURL()=" + definition.getFile().toURI().toURL());
            pane.setPage(definition.getFile().toURI().toURL());
        } catch (Exception e) {
            log.error("Error loading page", e);
        }
        this.setTitle("TIR Dictionary - " + definition.getWord());
        provider.centerWindowOnScreen(this);
        setVisible(true);
    }
}
