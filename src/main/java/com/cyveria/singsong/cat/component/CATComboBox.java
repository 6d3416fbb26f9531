package com.cyveria.singsong.cat.component;

import com.cyveria.singsong.cat.component.drawobject.TwoString;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Единый ComboBox CAT
 */
public class CATComboBox extends JComboBox {
  private static final Log log = LogFactory.getLog(CATComboBox.class);
  /**
   * Абсолютный отступ текста от правого края
   */
  static public final int rightOffset = 15;

  private CATComboBoxEditor editor;

  /**
   * Создает комбо-бокс с указанными изображениями и лейблами.
   * @param normal изображение в обычном состоянии
   * @param active изображение в активном состоянии
   * @param label две строки лейбла
   */
  public CATComboBox(String normal, String active, String[] label) {
    // The editor must be set before setUI, because installUI casts getEditor() to
    // CATComboBoxEditor.
    editor = new CATComboBoxEditor(this, normal, active, label);
    setEditor(editor);
    setUI(new MyComboBoxUI(this));
    setBorder(null);
    setOpaque(false);
  }

  /**
   * Disabling also closes an open popup, so no selection can be made while disabled.
   */
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    editor.setEnabled(b);
    if (!b) {
      if (editor.popup.isVisible())
        editor.popup.setVisible(false);
    }
  }

  /**
   * Задает начальное расстояние до вертикальной черты
   * @param width заданное значение
   */
  public void setTitleWidth(int width) {
    // separatorX is both the right edge of the labels and the left edge of the value area.
    editor.separatorX = width;
  }

  /**
   * Внутренний класс, задающий UI ComboBoxа
   */
  private static class MyComboBoxUI extends ComboBoxUI {
    /**
     * Ссылка на ComboBox
     */
    private CATComboBox comboBox;
    /**
     * Popup-список, связанный с ComboBox'ом
     */
    private JPopupMenu popup;
    /**
     * Заданный редактор
     */
    private CATComboBoxEditor editor;

    /**
     * popup and editor stay null until installUI runs, so the popup methods need it first.
     */
    public MyComboBoxUI(CATComboBox comboBox) {
      super();
      this.comboBox = comboBox;
    }


    // Not required
    public boolean isFocusTraversable(JComboBox c) {
      return false;
    }


    public boolean isPopupVisible(JComboBox c) {
      return popup.isVisible();
    }

    public void setPopupVisible(JComboBox c, boolean v) {
      // This shows the popup at the editor's top-left. A button click shows it below the editor.
      if (v)
        popup.show(editor, 0, 0);
      else
        popup.setVisible(false);

    }


    /**
     * Задаем UI, вставляем редактор в коробок и задаем ему
     * правильный размер
     * @param c
     */
    public void installUI(JComponent c) {
      // With a null layout the editor keeps the size taken from its icon at (0,0). The editor is
      // registered for model events, so only elements added after this point get menu items.
      editor = (CATComboBoxEditor) comboBox.getEditor();
      c.setPreferredSize(editor.getPreferredSize());
      c.add((JComponent) editor);
      c.setLayout(null);
      editor.setLocation(0, 0);
      popup = editor.getPopup();
      comboBox.getModel().addListDataListener(editor);

    }

    /**
     * Удаляем UI
     * @param c
     */
    public void uninstallUI(JComponent c) {
      c.remove((JComponent) comboBox.getEditor());
      comboBox.getModel().removeListDataListener(editor);
    }
  }

  /**
   * Задает UI редактора.
   */
  private static class CATComboBoxEditor extends CATButton implements
          ComboBoxEditor, ActionListener, ListDataListener, PopupMenuListener {
    private CATComboBox comboBox;
    /**
     * Выбранное значение
     */
    private Object currentItem = "";
    /**
     * Поп-ап с комбоБоксом
     */
    private JPopupMenu popup;
    /**
     * Заданные лейблы
     */
    private String[] label;
    /**
     * Горизонтальная позиция линии-разделителя
     */
    public int separatorX = 48;
    /**
     * Абсолютный отступ правого текста от правого края
     */
    private final int rightTextOffset = 10;

    /**
     * Создает компонент. В параметрах задаются состояния кнопки
     * и лейбл
     * @param normal изображение в обычном состоянии
     * @param active изображение в активном состоянии
     * @param label[0] лэйбл, 1я строчка
     * @param label[1] лэйбл, 2я строчка
     */
    public CATComboBoxEditor(CATComboBox comboBox, String normal, String active, String[] label) {
      // The active image serves as both rollover and pressed. No second state is given, so both
      // states look the same.
      super(normal, active, active);
      popup = new BasicComboPopup(comboBox);
      // A heavyweight popup.
      popup.setLightWeightPopupEnabled(false);
      this.label = label;
      this.comboBox = comboBox;
      addActionListener(this);
      popup.addPopupMenuListener(this);
    }

    /**
     * Возвращает отрисовываемый компонент, т.к. сам и является таковым
     * @return редактируемый объект
     */
    public Component getEditorComponent() {
      return this;
    }

    public void setItem(Object anObject) {
      currentItem = anObject;
    }

    public Object getItem() {
      return currentItem;
    }

    public void selectAll() {
    }

    public void actionPerformed(ActionEvent e) {
      // Picking an item only changes the model. contentsChanged then updates currentItem and
      // repaints.
      if (e.getSource() instanceof Item) {
        Item item = (Item) e.getSource();
        // Событие, смена выделенного элемента из списка
        comboBox.getModel().setSelectedItem(item.data);
      }

      else if (e.getSource() == this) {
        // Событие, нажатие кнопки
        getPopup().show(this, 0, getHeight());
      }
    }

    /**
     * Отрисовка окна, дополнительно добавляет лэйблы слева от
     * разделителя
     */
    public void paintComponent(Graphics g) {
      // label must hold at least two strings. Plain values are painted through toString, so
      // currentItem must not be null.
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);
      CATComponentFactory.getInstance().setToDefault(g2);

      // Отступ первой строки текста от топа
      float offsetTop = 8f;

      // Рисуем 1й текст,выбранное в комбобоксе
      if (currentItem instanceof TwoString) {
        drawTwoString(g2, (TwoString) currentItem);
      }

      else if (currentItem instanceof IDrawableObject) {
        drawDrawableObject(g2, (IDrawableObject) currentItem);
      }

      else {
        drawStringData(g2, currentItem.toString());
      }


      // Рисуем 1й лейбл
      Rectangle2D rect = AlignManager.getStringBounds(label[0], g2);
      // Both labels end at separatorX. The first baseline is its bounds' bottom plus 8 px, and the
      // second is one text height lower.
      rect = AlignManager.alignRight(separatorX, rect);
      g2.drawString(label[0], (float) rect.getMinX(),
              (float) rect.getMaxY() + offsetTop);

      // Рисуем 2й лейбл
      rect = AlignManager.getStringBounds(label[1], g2);
      rect = AlignManager.alignRight(separatorX, rect);
      g2.drawString(label[1], (float) rect.getMinX(),
              (float) (rect.getMaxY() + rect.getHeight() + offsetTop));

    }

    /**
     * Рисует для подробностей, если строка целиком не влезает,
     * другую строку с дополняющим многоточием
     * @param g2 Контекст рисования
     * @param obj Рисуемый объект
     */
    private void drawTwoString(Graphics2D g2, TwoString obj) {
      // string2 - сокращенная строчка, если нужно
      TwoString drawObj = obj;
      // Free width is the part right of separatorX, less 20 px. Example: maxWidth 120 and an "X"
      // width of 8 give 15 + 4 = 19 chars. Longer lines become 16 chars plus "...".
      Dimension dim = obj.getSize(g2);
      // получаем свободное место (без отступов)
      int maxWidth = getWidth() - separatorX - 20;
      // Если не влезло будем сокращать строки
      if (dim.width > maxWidth) {
        // Сколько примерно в ширину влезет символов
        // плюс 4 запасных
        int maxChars = maxWidth / g2.getFontMetrics().stringWidth("X") + 4;
        String line1 = obj.line1;
        if (obj.line1.length() > maxChars) {
          // потому что последние 3 под многоточие
          line1 = obj.line1.substring(0, maxChars - 3) + "...";
        }

        String line2 = obj.line2;
        if (obj.line2.length() > maxChars) {
          // потому что последние 3 под многоточие
          line2 = obj.line2.substring(0, maxChars - 3) + "...";
        }
        drawObj = new TwoString(line1, line2, obj.toString());
      }
      drawDrawableObject(g2, drawObj);
    }

    /**
     * Рисует строку
     * @param g2 контекст
     * @param text строка
     */
    private void drawStringData(Graphics2D g2, String text) {
      // alignCenter fixes only the vertical position here, because alignRight then puts the right
      // edge 10 px inside.
      CATComponentFactory.getInstance().setToDefault(g2);
      Rectangle rect = AlignManager.getStringBounds(text, g2);

      AlignManager.alignCenter(new Rectangle(getSize()), rect);
      AlignManager.alignRight(getWidth() - rightTextOffset, rect);

      AlignManager.drawString(g2, text, rect);
    }

    private void drawDrawableObject(Graphics2D g2, IDrawableObject data) {
      // Рисуем на свободном поле
      Rectangle rect = new Rectangle(data.getSize(g2));

      // Создаем область, где должен выравниваться текст
      Rectangle containerRect = new Rectangle(separatorX, 0,
              getWidth() - separatorX, getHeight());

      // As above, only the vertical centring survives. alignLeft pins the object to separatorX.
      AlignManager.alignCenter(containerRect, rect);
      AlignManager.alignLeft(separatorX, rect);

      data.draw(g2, (int) rect.getMinX(), (int) rect.getMinY());
    }


    /**
     * Добавляется новый элемент списка
     * @param e
     */
    public void intervalAdded(ListDataEvent e) {
      // Each added element gets an item, inserted into the popup at the element's index.
      for (int newIndex = e.getIndex0(); newIndex <= e.getIndex1(); newIndex++) {
        Object newData = comboBox.getModel().getElementAt(newIndex);
        Item item = new Item(newData);
        item.addActionListener(this);
        popup.insert(item, newIndex);
      }
    }

    public void intervalRemoved(ListDataEvent e) {
      for (int i = e.getIndex1(); i >= e.getIndex0(); i--)
        popup.remove(i);

    }

    public void contentsChanged(ListDataEvent e) {
      currentItem = comboBox.getModel().getSelectedItem();
      repaint();

    }

    public JPopupMenu getPopup() {
      return popup;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      // Ставим ролловер иконку, т.к. Нажатую, которая даже визуально жмется
      setIcon(getRolloverIcon());
    }

    /**
     * Ставим основную иконку
     * @param e
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      // setPressed(false) reinstalls the first icon set, undoing the icon swap made when the popup
      // opened.
      setPressed(false);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
      setPressed(false);
    }

    /**
     * Пункт меню, соответствующий по установке выбранного
     * элемента коробка (comboBox.getModel().setSelectedItem)
     */
    private static class Item extends JMenuItem {

      Object data;

      public Item(Object data) {
        // The menu text is data.toString(), so model elements must not be null.
        setText(data.toString());
        this.data = data;
      }

    }

  }

}
