/*
 * Builds an undecorated modal dialog of song score statistics: a grade panel, career and contest
 * toggle buttons, a close button, five tabs of song tables split by complexity, and a row of total
 * labels. The toggle buttons switch the SSBModel's mode, which reloads every table model; each
 * table model's listener then refreshes the total labels from the model. Double-clicking a row
 * opens that song through the facade when isSongAllowedToOpen permits it, and the same check greys
 * out rows. The limits for that check are read from facade properties in the constructor.
 */
package com.cyveria.tir5.ssb;

import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.guicontrols.CircleButton;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.selectsongdialog.WindowActionsAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSB extends JDialog {
	
  private static final Log log = LogFactory.getLog(SSB.class);
  
  private SSBModel model;
  
  private static final Color backgroundColor = new Color(17, 87, 197);
  private static final Font TOTALS_FONT = new Font("Dialog", Font.PLAIN, 20);
  /**
   * Row backgrounds that MyCellRenderer uses for songs that may and may not be opened.
   */
  private static final Color enabled = Color.white;
  private static final Color disabled = Color.lightGray;
  
  /**
   * Read from facade properties 27, 26 and 25 in the constructor and used by isSongAllowedToOpen;
   * with a null facade they keep their default 0.
   */
  private int maxComplexity;
  private int maxGrade;
  private int protocolMode;
  
  public SSB(final TIR5Facade facade) {
  
    protocolMode = 0;
  	if(facade != null) {
      protocolMode = ((Integer)facade.getModel().getProperty(25)).intValue();
  	  maxComplexity = ((Integer)facade.getModel().getProperty(27)).intValue();
  	  maxGrade = ((Integer)facade.getModel().getProperty(26)).intValue();
  	}
    
    // Grade for the grade panel and the model: property 33 comes first, then property 26, and a
    // missing or 0 grade becomes -1, which levelToStr shows as "Extra".
    Integer grade = (Integer)facade.getModel().getProperty(33);
    if(grade == null) {
      grade = (Integer)facade.getModel().getProperty(26);
    }
    if(grade == null || grade.intValue() == 0) {
      grade = Integer.valueOf(-1); // extra
    }
    
    // Being modal, setVisible(true) blocks its caller until the dialog is hidden, which main
    // relies on.
    setModal(true);
		model = new SSBModel(facade.getModel(), grade.intValue());
   
    setUndecorated(true);
    JPanel backPanel = new JPanel();
    backPanel.setBackground(backgroundColor);
    backPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    getContentPane().add(backPanel, BorderLayout.CENTER);
    
    // The adapter gets both the mouse and the mouse-motion events of backPanel.
    WindowActionsAdapter windowMover = new WindowActionsAdapter(SSB.this, (JPanel)backPanel, 0.0, false, isWinOS());
    backPanel.addMouseListener(windowMover);
    backPanel.addMouseMotionListener(windowMover);
    
    // Grid layout: row 0 holds the grade panel, the toggles and the close button, row 1 the tab
    // pane across all four columns, and row 2 the totals panel.
    backPanel.setLayout(new GridBagLayout());
    backPanel.add(new GradePanel(SSB.this, grade.intValue()), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    // The button group keeps exactly one toggle selected; career starts selected to match the
    // model's initial CAREER_TOTALS mode.
    ButtonGroup totals = new ButtonGroup();
    
    final JToggleButton careerTotals = new JToggleButton("<html><center>CAREER<br>TOTALS</center></html>");
    careerTotals.setSelected(true);
    careerTotals.setFocusable(false);
    totals.add(careerTotals);
    // setMode reloads only when the mode actually changes, so clicking the already selected button
    // does nothing.
    careerTotals.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        model.setMode(SSBModel.Mode.CAREER_TOTALS);
      }
    });
    
    // The month is read once, when the dialog is built.
    final JToggleButton contest = new JToggleButton("<html><center>" + getCurrentMonth() + "<br>CONTEST</center></html>");
    contest.setFocusable(false);
    totals.add(contest);
    contest.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        model.setMode(SSBModel.Mode.CONTEST);
      }
    });
    // Weight 1.0 on the career button's cell takes the spare width, and the EAST anchor pushes
    // both toggles right, beside the close button.
    backPanel.add(careerTotals, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 0), 0, 0));
    backPanel.add(contest, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 5), 0, 0));
    
    JButton closeButton = new CircleButton(3);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    backPanel.add(closeButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 3), 0, 0));
    
    final JTabbedPane tabbedPane = new JTabbedPane();
    backPanel.add(tabbedPane, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    
    final int horizontalIndent = 10;
    
    // Every totals component sits in grid row 2; rowIndexer gives the next column, 0 to 6, so the
    // order of the adds is the left-to-right order.
    JPanel totalsPanel = new JPanel(new GridBagLayout());
    int rowIndexer = 0;
    totalsPanel.add(new JLabel(), new GridBagConstraints(rowIndexer++, 2, 1, 1, 2.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, horizontalIndent, 0, 0), 0, 0));
    
    final String totalsLabelString = "<html><center>%s<br>Grade %s</center></html>";
    // The grade caption passes -1 to levelToStr, giving "Grade Extra"; the refresh in the table
    // model listener does the same.
    JLabel totalsLabel = new JLabel(String.format(totalsLabelString, modeToStr(model.getMode()), levelToStr(-1)));
    totalsLabel.setMinimumSize(new Dimension(90, 40));
    totalsPanel.add(totalsLabel,
        new GridBagConstraints(rowIndexer++, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, horizontalIndent, 0, 0), 0, 0));
    
    // %,d groups thousands, so 1234567 shows as "1,234,567"; the percent labels use %d%% and show,
    // for example, "85%".
    final String totalsForGradeString = "<html><strong>%,d</strong></html>";
    final JLabel totalsForGrade = new JLabel(String.format(totalsForGradeString, Integer.valueOf(model.getTotalForGrade())));
    totalsForGrade.setFont(TOTALS_FONT);
    totalsPanel.add(totalsForGrade,
        new GridBagConstraints(rowIndexer++, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, horizontalIndent, 0, 0), 0, 0));
    
    final String totalsPercentForGradeString = "<html><strong>%d%%</strong></html>";
    JLabel totalsPercentForGrade = new JLabel(String.format(totalsPercentForGradeString, Integer.valueOf(model.getTotalPercentForGrade())));
    totalsPercentForGrade.setFont(TOTALS_FONT);
    totalsPanel.add(totalsPercentForGrade,
        new GridBagConstraints(rowIndexer++, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, horizontalIndent, 0, 0), 0, 0));
    
    final String allTotalsLabelString = "<html><center>%s<br>All Grades</center></html>";
    final JLabel allTotalsLabel = new JLabel(String.format(allTotalsLabelString, modeToStr(model.getMode())));
    allTotalsLabel.setMinimumSize(new Dimension(90, 40));
    // The doubled left inset sets the all-grades group apart from the per-grade group.
    totalsPanel.add(allTotalsLabel, new GridBagConstraints(rowIndexer++, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2 * horizontalIndent, 0, 0),
        0, 0));
    
    final String totalsForAllString = "<html><strong>%,d</strong></html>";
    final JLabel totalsForAll = new JLabel(String.format(totalsForAllString, Integer.valueOf(model.getTotalForAll())));
    totalsPanel.add(totalsForAll,
        new GridBagConstraints(rowIndexer++, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, horizontalIndent, 0, 0), 0, 0));
    totalsForAll.setFont(TOTALS_FONT);
    
    final String totalsPercentForAllString = "<html><strong>%d%%</strong></html>";
    final JLabel totalsPercentForAll = new JLabel(String.format(totalsPercentForAllString, Integer.valueOf(model.getTotalPercentForAll())));
    totalsPercentForAll.setFont(TOTALS_FONT);
    // Only the last label has a right inset, which leaves a trailing margin.
    totalsPanel.add(totalsPercentForAll, new GridBagConstraints(rowIndexer++, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, horizontalIndent,
        0, horizontalIndent), 0, 0));
    
    backPanel.add(totalsPanel, new GridBagConstraints(0, 2, 4, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    
    // One tab per complexity from -1 to 3. The loop counter is the field i, so it is copied into
    // the final local complexity; the listeners below would otherwise read i after the loop has
    // ended.
    for(i = -1; i < 4; i++) {
      // complexity of the songs shown in this tab
      final int complexity = i;
      final JTable table = new JTable(model.getTableModel(i));
      table.setColumnSelectionAllowed(false);
      table.setDragEnabled(false);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      TableColumnModel tcm = table.getColumnModel();
      // Both renderers hold this tab's table model so each row is coloured by its own song; column
      // 0 (the name) is left-aligned and the four numeric columns are centred.
      MyCellRenderer centerRenderer = new MyCellRenderer(model.getTableModel(i));
      centerRenderer.setHorizontalAlignment(JLabel.CENTER);
      MyCellRenderer centerRendererLeft = new MyCellRenderer(model.getTableModel(i));
      centerRendererLeft.setHorizontalAlignment(JLabel.LEFT);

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
        
      // 620 = 300 + 4 × 80, the sum of the preferred column widths, so with the horizontal
      // scrollbar disabled the columns fill the viewport exactly.
      table.setPreferredScrollableViewportSize(new Dimension(620, 300));
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      // Reacts to the second and later clicks of a burst. A click below the last row gives
      // rowAtPoint -1, for which getSong returns null.
      table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() >= 2) {
						int row = table.rowAtPoint(e.getPoint());
						final DBSong song = model.getTableModel(complexity).getSong(row);
            if(facade != null && isSongAllowedToOpen(song)) {
						  // Property 36 is set to 0 before the song opens; the dialog is hidden
						  // first and disposed only after openSong returns.
						  facade.getModel().setProperty(null, 36, Integer.valueOf(0));
						  setVisible(false);
						  facade.openSong(song.toSong(facade.getSongsDir()));
						  dispose();
            }
					}
				}
			});
      
      
      // fireTableDataChanged sends an UPDATE from row 0 to Integer.MAX_VALUE, so this matches the
      // full reloads of SSBModel.loadData and ignores narrower events. Every tab registers its own
      // listener, so one reload sets the labels five times to the same values.
      table.getModel().addTableModelListener(new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
          if(e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0 && e.getLastRow() == Integer.MAX_VALUE) {
            String grade = levelToStr(-1);
            totalsLabel.setText(String.format(totalsLabelString, modeToStr(model.getMode()), grade));
            
            allTotalsLabel.setText(String.format(allTotalsLabelString, modeToStr(model.getMode())));
            
            totalsPercentForGrade.setText(String.format(totalsPercentForGradeString, Integer.valueOf(model.getTotalPercentForGrade())));
            
            totalsForGrade.setText(String.format(totalsForGradeString, Integer.valueOf(model.getTotalForGrade())));
            
            totalsForAll.setText(String.format(totalsForAllString, Integer.valueOf(model.getTotalForAll())));
            
            totalsPercentForAll.setText(String.format(totalsPercentForAllString, Integer.valueOf(model.getTotalPercentForAll())));
            
          }    
        }
      });
      
      // i = -1 gives "Warm Ups", i = 3 gives "Imports".
      tabbedPane.addTab(tabTitles[i + 1], scrollPane);
    }
    
    // Sizes the dialog to its preferred size, which includes each table's 620 by 300 viewport.
    pack();
    
  }
  
  /**
   * DefaultTableCellRenderer hands out one component for every cell, so the background has to be
   * set on each call, or a grey row's colour would carry over to the cells drawn after it.
   * Selected rows keep the selection background that super sets.
   */
  private class MyCellRenderer extends DefaultTableCellRenderer {
    
    private SSBModel.SSBTableModel tableModel;
    
    public MyCellRenderer(SSBModel.SSBTableModel tableModel) {
      this.tableModel = tableModel;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if(!isSelected) {
        if(!isSongAllowedToOpen(tableModel.getSong(row))) {
          setBackground(disabled);
        } else {
          setBackground(enabled);
        }
      }
      return component;
    }
  }
  
  /**
   * Only protocolMode 1 restricts: grades above maxGrade are refused, maxGrade itself only up to
   * maxComplexity, and lower grades always pass; any other mode allows all. For example, with
   * maxGrade 5 and maxComplexity 1, grade 5 complexity 2 is refused and grade 4 complexity 3 is
   * allowed.
   */
  private boolean isSongAllowedToOpen(DBSong song) {
    if(protocolMode == 1) {
      if(song.getGrade() > maxGrade) {
        return false;
      } else if(maxGrade == song.getGrade()) {
        return song.getComplexity() <= maxComplexity;
      } else {
        return true;
      }
    }
    return true;
  }
  
  /**
   * Shows the dialog on its own with a facade from FakeSSB; closing the window exits with status
   * 1, and every resize prints the new size.
   */
  public static void main(String[] args) {
    SSB ssb = new SSB(FakeSSB.modelOnlyFacade());
    ssb.addWindowListener(new WindowAdapter() {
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
    // Overrides the size that pack chose in the constructor.
    ssb.setSize(780, 425);
    ssb.setVisible(true);
    // the close button only hides the dialog
    ssb.dispose();
  }
  
  /**
   * Captions for the two modes, used in the totals labels.
   */
  private static Map<SSBModel.Mode, String> modeToStrMap = new HashMap<SSBModel.Mode, String>();
  static {
    modeToStrMap.put(SSBModel.Mode.CAREER_TOTALS, "Career Totals");
    modeToStrMap.put(SSBModel.Mode.CONTEST, "Contest Totals");

  }
  private static String modeToStr(SSBModel.Mode mode) {
    return modeToStrMap.get(mode);
  }
  
  /**
   * Indexed by complexity + 1, for complexities -1 to 3.
   */
  private String[] tabTitles = new String[] {"Warm Ups", "Easy", "Medium", "Hard", "Imports"};
  /**
   * Ordered to match Calendar.MONTH, where 0 is January.
   */
  private static final String[] monthes;
  static {
    monthes = new String[] {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
  }
  
  private static String levelToStr(int level) {
    if(level == -1) {
      return "Extra";
    } else {
      return String.valueOf(level);
    }
  }
  
  /**
   * Calendar.MONTH is zero-based, so in March it is 2 and this returns "MARCH".
   */
  private String getCurrentMonth() {
    int month = Calendar.getInstance().get(Calendar.MONTH);
    return monthes[month];
  }
  
  /**
   * A case-insensitive substring test on os.name: "Windows" lowercases to contain "win".
   */
  private boolean isWinOS() {
    return System.getProperty("os.name").toLowerCase().indexOf("win") > -1;
  }
  
  /**
   * Loop counter of the tab-building loop in the constructor.
   */
  private int i;

  public SSBModel getModel() {
  	return model;
  }
  
  public int getMaxGrade() {
    return maxGrade;
  }
  
  public int getProtocolMode() {
    return protocolMode;
  }
  
}
