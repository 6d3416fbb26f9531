/*
 * Shows a numbered PNG image in one modal dialog that is built once and reused for every call.
 * Each showDiagram call replaces the dialog's content, repacks it around the new image, passes it
 * to the facade's centerFrame and blocks until the user closes it. Load failures are only logged.
 */
package com.cyveria.tir5.diagrams;

import com.cyveria.tir5.cache.IconCache;
import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiagramModule {
    private static final Log log = LogFactory.getLog(DiagramModule.class);
    private TIR5Facade facade;
    private JDialog diagramDialog;

    public DiagramModule(TIR5Facade facade) {
        this.facade = facade;
        // The dialog is owned by the facade's main frame, so facade must be non-null here.
        diagramDialog = new JDialog(facade.getMainFrame());
        diagramDialog.setModal(true);
        diagramDialog.setTitle("TIR5 Diagram");
    }

    public void showDiagram(int num) {
        try {
            // Example: num 3 asks IconCache for the path "/diagrams/diagram3.png".
            JLabel label = new JLabel(IconCache.getInstance().getIcon("/diagrams/diagram" + num + ".png"));
            // Clearing first leaves only the current diagram in the reused dialog.
            diagramDialog.getContentPane().removeAll();
            diagramDialog.getContentPane().add(label, BorderLayout.CENTER);
            diagramDialog.pack();
            facade.centerFrame(diagramDialog);
            diagramDialog.setVisible(true);
        }
        catch(Exception e) {
            log.error("Error loading diagram", e);
        }
    }
}
