/*
 * Loads word definitions from an XML file through DictionaryParser and shows them on request,
 * choosing a renderer dialog by each definition's type. Lookup keys are lower-cased words, so
 * showDefinition ignores case. A word with no entry or no recognized type gets a small modal "No
 * definition" dialog instead. load must be called before showDefinition or getWords, since both
 * read the map it fills. The facade may be null: renderers then get a new JFrame as owner, and
 * centering is skipped.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.dictionary.WordDefinition.Type;
import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Dictionary {
    private static final Log log = LogFactory.getLog(Dictionary.class);
    private Map<String, WordDefinition> definitions;
    /**
     * One renderer per Type, filled in the constructor; all five Type constants get an entry, so a
     * non-null type always finds a renderer.
     */
    private Map<Type, WordDefintionRenderer> renderers = new TreeMap<Type, WordDefintionRenderer>();
    private JDialog noDefinitionDialog;
    private JLabel noDefinitionDialogLabel;
    private TIR5Facade facade;
    private CenterScreenProvider centerScreenProvider;

    public Dictionary(TIR5Facade facade) {
        this.facade = facade;
        centerScreenProvider = new CenterScreenProvider() {
            public void centerWindowOnScreen(Window window) {
                // Reads the constructor parameter captured by the anonymous class; a null facade
                // skips centering.
                if (facade != null)
                    facade.centerFrame(window);
            }
        };
        JFrame frame = null;
        if (facade != null)
            frame = facade.getMainFrame();
        // A null facade, or a facade without a main frame, still gives every renderer a non-null
        // owner frame.
        if (frame == null)
            frame = new JFrame();
        createNoDefinitionDialog();
        renderers.put(Type.HTML, new HTMLWordDefinitionRenderer(frame));
        renderers.put(Type.AUDIO, new AudioWordDefinitionRenderer(frame));
        renderers.put(Type.VIDEO, new VideoWordDefinitionRenderer(frame));
        renderers.put(Type.IMAGE, new ImageWordDefinitionRenderer(frame));
        renderers.put(Type.IMAGE_AUDIO, new ImageAudioWordDefinitionRenderer(frame));
    }

    private void createNoDefinitionDialog() {
        noDefinitionDialog = new JDialog();
        noDefinitionDialog.setModal(true);
        noDefinitionDialog.setAlwaysOnTop(true);
        // Label subclass that turns on text antialiasing before the normal painting.
        noDefinitionDialogLabel = new JLabel() {
            protected void paintComponent(Graphics g) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintComponent(g);
            }
        };
        noDefinitionDialogLabel.setFont(FontCache.getInstance().getFont("Times-ITALIC-20"));
        noDefinitionDialog.getContentPane().setLayout(new GridBagLayout());
        noDefinitionDialog.getContentPane().add(noDefinitionDialogLabel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    }
    public void load (File file) {
        definitions = DictionaryParser.parse(file);
        log.info("definitions=" + definitions);
    }

    public void showDefinition(String word) {
            log.debug("show for word " + word);
            // Lower-casing matches the parser's keys; for example "Coal" finds the entry stored
            // under "coal".
            WordDefinition definition = definitions.get(word.toLowerCase());
            if (definition == null || definition.getType() == null) {
                showNoDefinition(word);
            } else {
                WordDefintionRenderer renderer = renderers.get(definition.getType());
                renderer.show(definition, centerScreenProvider);
            }
    }
    private void showNoDefinition(String word) {
        // The label's HTML rendering shows the word in bold.
        noDefinitionDialogLabel.setText("<html>No definition for word " +
                    "\"<strong>" + word +  "\"</strong>" +
                    "</html>");
        noDefinitionDialog.setTitle("TIR Dictionary - " + word);
        // Repacking resizes the reused dialog to fit each new message.
        noDefinitionDialog.pack();
        if (facade != null)
            facade.centerFrame(noDefinitionDialog);
        noDefinitionDialog.setVisible(true);
    }
    public Set<String> getWords() {
        // Returns a copy, so callers can change the set without touching the dictionary's keys;
        // the words are the lower-cased keys.
        return new HashSet<String>(definitions.keySet());
    }
}
