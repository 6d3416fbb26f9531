/*
 * Shows a modal song-selection dialog with one table tab per level group, a totals line and, in
 * the PRO version, import and delete buttons. The constructor reads the protocol mode and the
 * grade and complexity limits from the facade's model, builds an SSBModel for the starting grade
 * and adds a tab for each tab number from -1 to 3. A click in a table either opens a song through
 * the facade or decides whether deletion is enabled on the Imports tab. The click handler and the
 * cell renderer both use isSongAllowedToOpen, so locked songs are greyed out and also refused. A
 * main method runs the dialog on its own with a facade that holds only a model.
 */
package com.cyveria.tir5.ssb;

import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.ProjectProperties;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.mainscreen.TIR5Model;
import com.cyveria.tir5.selectsongdialog.Song;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FakeSSB extends JDialog {

    private static final Log log = LogFactory.getLog(FakeSSB.class);

    private static final Font TOTALS_FONT = new Font("Dialog", Font.PLAIN, 20);
    private static final Color enabled = Color.WHITE;
    private static final Color disabled = Color.LIGHT_GRAY;
    /**
     * Supplies the table model for each tab, the current totals mode and the total shown in the
     * totals line.
     */
    private SSBModel model;
    /** tab titles */
    private String[] tabTitles = {"Warm Ups", "Easy", "Medium", "Hard", "Imports"};
    private int maxComplexity;
    private int maxGrade;
    /**
     * Stays 0 when no facade is given; only mode 1 applies the grade and complexity limits.
     */
    private int protocolMode = 0;
    private JLabel allTotalsLabel;
    private String allTotalsLabelString;
    private JLabel totalsForAll;
    private String totalsForAllString;
    private JTabbedPane tabbedPane;
    private TIR5Facade facade;
    private JButton deleteSongButton;
    /**
     * Holds the table from the latest addSongsTab call that got past the PRO check. In PRO the
     * last such call is for tab 3, so the delete button reads the selection of the Imports table.
     */
    private JTable importsTable;

    /**
     * Builds a row of toggle buttons for grades 1 to 10 plus Extra in one ButtonGroup, with
     * selectedGrade preselected and -1 selecting Extra. It reads protocolMode and maxGrade when it
     * is built, so it has to be created after the dialog's constructor sets them.
     */
    private class GradePanel extends JPanel {

        public GradePanel(int selectedGrade) {
            setLayout(new GridBagLayout());
            add(new JLabel("<html><center>GRADE<br>LEVEL</center></html>"), new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
            ButtonGroup group = new ButtonGroup();

            for (int i = 1; i <= 10; i++) {
                JToggleButton button = new JToggleButton(String.valueOf(i));
                button.setFocusable(false);
                if (i == selectedGrade) { 
                    button.setSelected(true); 
                }
                // Mode 0 enables all ten grades and mode 1 enables only grades up to maxGrade;
                // with maxGrade 4, for example, only 1 to 4 can be used. Any other mode disables
                // all ten. The Extra button below is always enabled.
                button.setEnabled(protocolMode == 0 || (protocolMode == 1 && i <= maxGrade));
                final int index = i;
                button.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                    }
                });
                group.add(button);
                add(button, new GridBagConstraints(i, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
            }

            JToggleButton button = new JToggleButton("Extra");
            button.setFocusable(false);
            if (-1 == selectedGrade) { 
                button.setSelected(true); 
            }
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                }
            });
            group.add(button);
            add(button, new GridBagConstraints(11, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 5), 0, 0));
            
        }
    }

    public FakeSSB(TIR5Facade facade) {
         this.facade = facade;
        setTitle("Song Selection");
        
        if (ProjectProperties.getInstance().getApplicationIcon() != null) {
            try {
                // Any failure while loading the icon is swallowed, and the window keeps its
                // default icon.
                setIconImage(new ImageIcon(ProjectProperties.getInstance().getApplicationIcon()).getImage());
            } catch (Throwable thr) {
            }
        }
        
        if (facade != null) {
            protocolMode = (Integer) facade.getModel().getProperty(25);
            maxComplexity = (Integer) facade.getModel().getProperty(27);
            maxGrade = (Integer) facade.getModel().getProperty(26);
        }
        
        // The starting grade comes from property 33 and falls back to property 26. Null or 0
        // becomes -1, the Extra level, so property 33 null with property 26 equal to 0 starts at
        // -1.
        Integer grade = (Integer) facade.getModel().getProperty(33);
        if (grade == null) {
            grade = (Integer) facade.getModel().getProperty(26);
        }
        if (grade == null || grade == 0) { 
            grade = -1; 
        }
        
        setModal(true);
        model = new SSBModel(facade.getModel(), grade);
        getContentPane().setLayout(new GridBagLayout());
        tabbedPane = new JTabbedPane();

        getContentPane().add(tabbedPane, new GridBagConstraints(0, 1, 4, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        int horizontalIndent = 10;
        JPanel totalsPanel = new JPanel(new GridBagLayout());
        // Columns 0 and 1 stay free for the import and delete buttons. Column 3 holds an empty
        // label with weight 2 that takes up the spare width and pushes the totals to the right.
        int rowIndexer = 3;
        totalsPanel.add(new JLabel(), new GridBagConstraints(rowIndexer++, 2, 1, 1, 2d, 0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, horizontalIndent, 0, 0), 0, 0));
        
        allTotalsLabelString = "<html><center>%s</center></html>";
        allTotalsLabel = new JLabel(String.format(allTotalsLabelString, modeToStr(model.getMode())));
        allTotalsLabel.setMinimumSize(new Dimension(90, 40));
        totalsPanel.add(allTotalsLabel, new GridBagConstraints(rowIndexer++, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2 * horizontalIndent, 0, 0), 0, 0));
        totalsForAllString = "<html><strong> %d</strong></html>";
        // The text is rebuilt from model.getTotalForAll() on every paint, so the shown total
        // follows the model even when no table event arrives.
        totalsForAll = new JLabel(String.format(totalsForAllString, model.getTotalForAll())) {

            @Override
            protected void paintComponent(Graphics g) {
                totalsForAll.setText(String.format(totalsForAllString, model.getTotalForAll()));
                super.paintComponent(g);
            }
        };
        totalsPanel.add(
                totalsForAll, new GridBagConstraints(rowIndexer++, 2, 1, 1, 0d, 0d,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, horizontalIndent, 0, horizontalIndent), 0, 0));
        totalsForAll.setFont(TOTALS_FONT);

        JButton importButton = new JButton("Import Songs");
        importButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                facade.showImportSongDialog();
            }
        });
        
        deleteSongButton = new JButton("Delete Song");
        // Starts disabled. Clicks in a table turn it on or off (see mouseClicked in addSongsTab), and
        // rebuilding the Imports tab turns it off.
        deleteSongButton.setEnabled(false);
        deleteSongButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Looks up the selected row of importsTable in table model 3, which holds the
                // Imports data.
                DBSong song = model.getTableModel(3).getSong(importsTable.getSelectedRow());
                
                boolean deleteSuccess;
                String message = null;
                if (song != null) {
                    message = "Are you sure you want to delete this song?";
                    Object[] options = new String[]{"Delete", "Cancel"};
                    int res = JOptionPane.showOptionDialog(FakeSSB.this,
                        message , "Delete", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, 0);
                        // Option 0 is "Delete". Choosing Cancel, or closing the dialog (which
                        // returns -1), changes nothing.
                        if (res == 0) {
                            deleteSuccess = false;
                            try {
                                // If this throws, the exception is logged and deleteSuccess stays
                                // false; the tab is rebuilt either way.
                                deleteSuccess = facade.deleteSong(song.toSong(facade.getSongsDir()));
                            } catch (Exception ex) {
                                log.error("FAILED TO DELETE SONG " + song.getName() + ex);
                            }
                            if (deleteSuccess) {
                                log.info("song " + song.getName() + " deleted successfully");
                            }
                            updateImportsTab();
                            // Index 4 is the Imports tab, since tab numbers -1 to 3 sit at indices
                            // 0 to 4.
                            tabbedPane.setSelectedIndex(4);
                        }

                } else {
                    throw new UnsupportedOperationException("FAIL in GUI. Song can't be null");
                }
            }
        });
        
        // Only the PRO version gets the import and delete buttons, which matches addSongsTab
        // skipping the Imports tab in other versions.
        if (TIR5Facade.productVersion == TIR5Facade.Version.PRO) {
            totalsPanel.add(importButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0d, 
                    GridBagConstraints.LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 1, 0));
            totalsPanel.add(deleteSongButton, new GridBagConstraints(1, 2, 1, 1, 0d, 0d, 
                    GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 130), 1, 0));
        }
        
        getContentPane().add(totalsPanel, new GridBagConstraints(0, 2, 4, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        // Tab numbers -1 to 3 are added in order and land at tab indices 0 to 4.
        for (int i = -1; i < 4; i++) {
            addSongsTab(facade, tabbedPane, i);
        }


        pack();
        // Using the packed size as the minimum stops the dialog from shrinking below its first
        // layout.
        setMinimumSize(this.getPreferredSize());
    }

    /**
     * Rebuilds the Imports tab from reloaded data. Index 4 is removed before the new tab is added,
     * so the new tab is appended back at index 4. This needs the Imports tab to exist, which is
     * the PRO case. The delete button is turned off because the new table has no selection.
     */
    public void updateImportsTab() {
        tabbedPane.remove(4);
        model.loadData();
        addSongsTab(facade, tabbedPane, 3);
        deleteSongButton.setEnabled(false);
    }

    /**
     * tabNumber is a tab index, which is the tab number used by addSongsTab plus one.
     */
    public void setActiveTab(int tabNumber) {
        tabbedPane.setSelectedIndex(tabNumber);
    }

    /**
     * Builds a single-selection table over the SSBModel table model for tabNumber. The first
     * column is wider and left-aligned and the rest are centred. The table goes into a scroll pane
     * that scrolls only vertically and is appended as a tab titled tabTitles[tabNumber + 1].
     * Outside PRO, tab 3 is skipped entirely.
     */
    private void addSongsTab(TIR5Facade facade, JTabbedPane tabbedPane, final int tabNumber) {
        log.info("addSongsTab");
        if (TIR5Facade.productVersion != TIR5Facade.Version.PRO && tabNumber == 3) {
            return;
        }

        final JTable table = new JTable(model.getTableModel(tabNumber));
        importsTable = table;
        table.setColumnSelectionAllowed(false);
        table.setDragEnabled(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumnModel tcm = table.getColumnModel();
        MyCellRenderer centerRenderer = new MyCellRenderer(model.getTableModel(tabNumber));
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        MyCellRenderer centerRendererLeft = new MyCellRenderer(model.getTableModel(tabNumber));
        centerRendererLeft.setHorizontalAlignment(SwingConstants.LEFT);
        tcm.getColumn(0).setCellRenderer(centerRendererLeft);
        tcm.getColumn(1).setCellRenderer(centerRenderer);
        tcm.getColumn(2).setCellRenderer(centerRenderer);
        tcm.getColumn(3).setCellRenderer(centerRenderer);
        tcm.getColumn(4).setCellRenderer(centerRenderer);
        tcm.getColumn(0).setPreferredWidth(300);
        tcm.getColumn(1).setPreferredWidth(80);
        tcm.getColumn(2).setPreferredWidth(80);
        tcm.getColumn(3).setPreferredWidth(80);
        tcm.getColumn(4).setPreferredWidth(80);

        table.setPreferredScrollableViewportSize(new Dimension(750, 345));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                DBSong song = model.getTableModel(tabNumber).getSong(row);

                // A double click opens the song only when a facade exists and the song passes
                // isSongAllowedToOpen. The steps are: set property 36 to 0, hide the dialog, open
                // the song, then dispose the dialog.
                if (e.getClickCount() >= 2 && facade != null && isSongAllowedToOpen(song)) {
                    facade.getModel().setProperty(null, 36, 0);
                    setVisible(false);
                    facade.openSong(song.toSong(facade.getSongsDir()));
                    dispose();
                }
                
                // Runs on every click. The delete button is enabled only on the Imports tab, and
                // only when the clicked song's name differs, ignoring case, from the name held in
                // property 20.
                deleteSongButton.setEnabled(tabNumber == 3 && (!song.getName().equalsIgnoreCase((String) facade.getModel().getProperty(20))));
            }
        });

        table.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                // An UPDATE with first row 0 and last row Integer.MAX_VALUE is what
                // fireTableDataChanged sends. So only a whole-table refresh updates the mode label
                // and the total; single-row updates do not.
                if ((e.getType() == TableModelEvent.UPDATE) && (e.getFirstRow() == 0) && (e.getLastRow() == Integer.MAX_VALUE)) {
                    levelToStr(-1);
                    allTotalsLabel.setText(String.format(allTotalsLabelString, modeToStr(model.getMode())));
                    totalsForAll.setText(String.format(totalsForAllString, model.getTotalForAll()));
                }
            }
        });

        tabbedPane.addTab(tabTitles[tabNumber + 1], scrollPane);
    }

    /**
     * Selected rows keep Swing's selection colours. Other rows are painted light grey when
     * isSongAllowedToOpen refuses their song and white otherwise. DefaultTableCellRenderer returns
     * itself, so setting this renderer's background colours the component it returns.
     */
    private class MyCellRenderer extends DefaultTableCellRenderer {

        private SSBModel.SSBTableModel tableModel;

        public MyCellRenderer(SSBModel.SSBTableModel tableModel) {
            super();
            this.tableModel = tableModel;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!isSelected) {
                if (!isSongAllowedToOpen(tableModel.getSong(row))) {
                    setBackground(disabled);
                } else {
                    setBackground(enabled);
                }
            }
            return component;
        }
    }

    /**
     * Example with maxGrade 5 and maxComplexity 3: grade 6 is locked, grade 5 with complexity 4 is
     * locked while complexity 3 is open, and grade 4 is open at any complexity. Outside mode 1
     * every song is open.
     */
    private boolean isSongAllowedToOpen(DBSong song) {
        // in protocol mode 1 songs above the max grade, or above the max complexity at the max grade, are locked
        if (protocolMode == 1) {
            if (song.getGrade() > maxGrade) {
                return false;
            } else if (maxGrade == song.getGrade()) {
                return song.getComplexity() <= maxComplexity;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Runs the dialog on its own. Closing it exits with status 1, and each resize prints the new
     * size. The dialog is modal, so setVisible blocks until the dialog is hidden.
     */
    public static void main(String[] args) {
        FakeSSB ssb = new FakeSSB(modelOnlyFacade());
        ssb.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(1);
            }
        });
        ssb.addComponentListener(new ComponentListener() {

            public void componentHidden(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
                System.out.println("s=" + e.getComponent().getSize());
            }
        });
        ssb.setSize(700, 460);
        ssb.setVisible(true);
    }

    /**
     * For the standalone launchers: a facade that holds only the program's model (the settings
     * and database the working directory's folderconfig.xml names). A chosen song is printed,
     * not opened.
     */
    static TIR5Facade modelOnlyFacade() {
        // The instance initializer runs after the TIR5Facade(null) constructor. It fills the
        // facade's model field and stores the folder config as property 19.
        return new TIR5Facade(null) {
            {
                FolderConfig folderConfig = getFolderConfig();
                model = new TIR5Model(folderConfig);
                model.setProperty(null, 19, folderConfig);
            }

            @Override
            public void openSong(Song song) {
                System.out.println("open " + song.getName());
            }
        };
    }

    /**
     * Only CAREER_TOTALS and CONTEST have labels, so modeToStr returns null for any other mode.
     */
    private static Map<SSBModel.Mode, String> modeToStrMap = new HashMap<SSBModel.Mode, String>();
    static {
        modeToStrMap.put(SSBModel.Mode.CAREER_TOTALS, "Grand Totals");
        modeToStrMap.put(SSBModel.Mode.CONTEST, "Contest Totals");
    }

    private static String modeToStr(SSBModel.Mode mode) {
        return modeToStrMap.get(mode);
    }

    /**
     * -1 is shown as "Extra" and every other level as its number; 7, for example, gives "7".
     */
    private static String levelToStr(int level) {
        if (level == -1) { 
            return "Extra"; 
        }
        return String.valueOf(level);
    }

    private static final String[] monthes = {
        "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
        "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"
    };

    private String getCurrentMonth() {
        // Calendar.MONTH counts from 0, so it indexes monthes directly: March gives 2, and so
        // "MARCH".
        int month = Calendar.getInstance().get(Calendar.MONTH) ;
        return monthes[month];
    }
}
