/*
 * Positions Rectangle2D objects by changing them in place, measures strings, and draws lyric
 * strings either at once or through a static queue. Calls to drawString with draw false add
 * entries to the shared dataStack. confirmDrawing(tactX, interTextDelta, toDecrease) sorts the
 * queue by x, slides entries left one pixel at a time, and then draws them. The no-argument
 * confirmDrawing draws and empties the queue, and abortDrawing just empties it. Because the queue
 * is static, a batch stays queued until one of these is called.
 */
package com.cyveria.singsong.cat.component;

import com.cyveria.singsong.cat.notesheetview.LyricsRectangle;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Выравнивание прямоугольников и отрисовка строк.
 */
public class AlignManager {

  private static final Log log = LogFactory.getLog(AlignManager.class);
  /**
   * Corner codes; the side codes below reuse the same values 1 to 4, so a value alone does not
   * tell a corner from a side.
   */
  public static final int CORNER_TOP_LEFT = 1;
  public static final int CORNER_TOP_RIGHT = 2;
  public static final int CORNER_BOTTOM_LEFT = 3;
  public static final int CORNER_BOTTOM_RIGHT = 4;
  public static final int SIDE_LEFT = 1;
  public static final int SIDE_TOP = 2;
  public static final int SIDE_RIGHT = 3;
  public static final int SIDE_BOTTOM = 4;

  /**
   * Приватный конструктор
   */
  private AlignManager() {
    super();
  }

  /**
   * Changes the given rect and returns that same object rather than a copy.
   */
  public static Rectangle2D alignCenter(Rectangle2D container, Rectangle2D rect) {
    Point newLocation = new Point();

    // Example: container minX 10 and width 100 with rect width 30 gives 10 + 50 - 15 = 45; the int
    // cast truncates, so 44.5 becomes 44.
    newLocation.x = (int) (container.getMinX() + container.getWidth() / 2 - rect.getWidth() / 2);
    newLocation.y = (int) (container.getMinY() + container.getHeight() / 2 - rect.getHeight() / 2);

    rect.setRect(newLocation.x, newLocation.y, rect.getWidth(), rect.getHeight());

    return rect;
  }

  public static Rectangle2D alignHorzintalCenter(Rectangle2D container, Rectangle2D rect) {
    Point newLocation = new Point();

    newLocation.x = (int) (container.getMinX() + container.getWidth() / 2 - rect.getWidth() / 2);

    rect.setRect(newLocation.x, rect.getMinY(), rect.getWidth(), rect.getHeight());

    return rect;
  }

  public static Rectangle2D alignVerticalCenter(Rectangle2D container, Rectangle2D rect) {
    Point newLocation = new Point();
    newLocation.y = (int) (container.getMinY() + container.getHeight() / 2 - rect.getHeight() / 2);

    rect.setRect(rect.getMinX(), newLocation.y, rect.getWidth(), rect.getHeight());

    return rect;
  }

  public static Rectangle2D alignRight(double x, Rectangle2D rect) {
    // Puts the right edge at x: with x 100 and width 30, minX becomes 70.
    rect.setRect(x - rect.getWidth(), rect.getMinY(), rect.getWidth(), rect.getHeight());
    return rect;
  }

  public static Rectangle2D alignLeft(double x, Rectangle2D rect) {
    rect.setRect(x, rect.getMinY(), rect.getWidth(), rect.getHeight());
    return rect;
  }

  public static Rectangle2D alignTop(double y, Rectangle2D rect) {
    rect.setRect(rect.getMinX(), y, rect.getWidth(), rect.getHeight());
    return rect;
  }

  public static Rectangle2D alignBottom(double y, Rectangle2D rect) {
    // Puts the bottom edge at y, so minY becomes y minus the height.
    rect.setRect(rect.getMinX(), y - rect.getHeight(), rect.getWidth(), rect.getHeight());
    return rect;
  }

  public static Rectangle2D moveTo(double x, double y, Rectangle2D rect) {
    rect.setRect(x, y, rect.getWidth(), rect.getHeight());
    return rect;
  }

  public static void alignSide(int side, double val, Rectangle2D rect) {
  }

  /**
   * Расставляет прямоугольник в указанный угол
   * @param corner угол
   * @param x координата по x 
   * @param y координата по y 
   * @param rect прямоугольник
   */
  static public void alignCorner(int corner, double x, double y, Rectangle2D rect) {
  }

  /**
   * Возвращает прямоугольник, описывающий указанную строку
   */
  static public Rectangle getStringBounds(String text, Graphics2D g2) {
    // Определяем полный размер текста
    Rectangle rect = new Rectangle();
    FontMetrics fm = g2.getFontMetrics();
    // Measures with the font currently set on g2, so the caller must set the font before
    // measuring.
    rect.setRect(fm.getStringBounds(text, g2));

    // Add the baseline
    rect.height += fm.getLineMetrics(text, g2).getBaselineOffsets()[1];
    return rect;
  }

  private static LyricsRectangle getStringBoundsLyrics(String text, Graphics2D g2) {
        // Определяем полный размер текста
    LyricsRectangle rect = new LyricsRectangle(text);
    FontMetrics fm = g2.getFontMetrics();
    // Same measurement as getStringBounds, but the result is a LyricsRectangle that also carries
    // the text.
    rect.setRect(fm.getStringBounds(text, g2));

    // Add the baseline
    rect.height += fm.getLineMetrics(text, g2).getBaselineOffsets()[1];

    return rect;
  }



  /**
   * Рисует строку в указанном прямоугольнике
   */
  @Deprecated
  static public void drawString(Graphics2D g2, String str, Rectangle rect) {
    drawString(g2, str, rect, true);
  }

  /**
   * Рисует строку в явно указанных координатах либо откладывает её отрисовку
   * до вызова <code>confirmDrawing</code>
   * @param g2 контекст отрисовки
   * @param str строка
   * @param x координата x левого края
   * @param y координата y базовой линии
   * @param draw рисовать сразу или отложить
   * @return прямоугольник нарисованной строки или <code>null</code>
   */
  static public LyricsRectangle drawString(Graphics2D g2, String str, int x, int y, boolean draw) {
    if (draw) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.drawString(str, x, y);
      // A lone "-" or any string with "_" is still drawn but returns no rectangle, so
      // confirmDrawing leaves it out of its list.
      if (str.equals("-") || str.indexOf("_") != -1 || str.length() < 0)
      {
        return null;
      }
      LyricsRectangle lr = getStringBoundsLyrics(str, g2);
      // Passes x and the baseline y minus the measured height, which is the top of the box when
      // the text sits on the baseline.
      lr.update(x, y - lr.height);
      return lr;

    }
    // Queues the call; DataStruct measures its width now, using g2's current font.
    dataStack.add(new DataStruct(g2, str, x, y));
    return null;
  }

  static public void drawString(Graphics2D g2, String str, Rectangle rect, boolean draw) {
    // The rect's bottom edge is used as the text baseline.
    drawString(g2, str, (int) rect.getMinX(), (int) rect.getMaxY(), draw);
  }

  /**
   * Сдвигает отложенные строки влево и рисует их
   * @param toDecrease число, на которое уменьшить скользящее окно
   */
  static public List<LyricsRectangle> confirmDrawing(int tactX, int interTextDelta, double toDecrease) {
    // An empty queue yields null here, while the no-argument version returns an empty list.
    if (dataStack.size() == 0) {
      return null;
    }
    // Sorts ascending by x, so index 0 is the leftmost string and each neighbour pair is compared
    // in order.
    Collections.sort(dataStack);

    int totalReduced = 0;
    toDecrease += 10;//добавка
    boolean atLeastOneReduceDone = false;
    do {
      atLeastOneReduceDone = false;
      // The leftmost string moves one pixel left per pass while it lies right of tactX.
      if (dataStack.get(0).x > tactX) {
        dataStack.get(0).x -= 1;
        totalReduced++;
        atLeastOneReduceDone = true;
        if (totalReduced >= toDecrease) {
          break;
        }
      }
      for (int i = 0; i < dataStack.size() - 1; i++) {

        // Example: the previous string at x 50 with width 20 ends at 70, the next starts at 80,
        // and interTextDelta is 5. The gap of 10 is above 8, so the next string moves to 79, and
        // it keeps moving on later passes until the gap is 8.
        if (dataStack.get(i + 1).x - (dataStack.get(i).x + dataStack.get(i).width) > interTextDelta + 3) {
          dataStack.get(i + 1).x -= 1;
          totalReduced++;
          atLeastOneReduceDone = true;
          if (totalReduced >= toDecrease) {
            break;
          }
        }

      }

    } while (atLeastOneReduceDone && (totalReduced < toDecrease));

    StringBuilder str = new StringBuilder();
    for (DataStruct st : dataStack) {
      str.append(st.str).append(" ");
    }
    log.debug("Lyrics RE-allignment done. toDecrease=" + toDecrease + " totalReduced=" + totalReduced + " result=" + !(totalReduced < toDecrease) + " near lyrics="
            + str);

    // toDecrease was raised by 10, so this checks whether less than the requested amount was
    // removed. For example, a request of 20 makes a budget of 30, and 15 removed is logged as an
    // error. Both branches still draw.
    if (totalReduced < toDecrease - 10) {
      try {
        throw new Exception("Error drawing lyrics");
      } catch (Exception e) {
        log.error("", e);
      }
      return confirmDrawing();

    }
    return confirmDrawing();
  }

  static public List<LyricsRectangle> confirmDrawing() {
    List<LyricsRectangle> strings = new LinkedList<LyricsRectangle>();
    for (DataStruct ds : dataStack) {
      LyricsRectangle lr = drawString(ds.g2, ds.str, ds.x, ds.y, true);
      if (lr != null) {
        strings.add(lr);
      }
    }
    // drawString with draw true does not queue anything, so clearing here leaves the queue empty
    // for the next batch.
    dataStack.clear();
    return strings;
  }

  static public void abortDrawing() {
    dataStack.clear();
  }
  /**
   * One list shared by all callers and all graphics contexts.
   */
  private static List<DataStruct> dataStack = new ArrayList<DataStruct>();

  private static class DataStruct implements Comparable<DataStruct> {

    public Graphics2D g2;
    public String str;
    public int x, y;
    public int width, height;

    public DataStruct(Graphics2D g2, String str, int x, int y) {
      this.g2 = g2;
      this.str = str;
      this.x = x;
      this.y = y;

      // Width is fixed when the entry is created; the left shifts change x only.
      Rectangle rect = getStringBounds(str, g2);
      width = (int) rect.getWidth();
      height = (int) rect.getHeight();
    }

    public int compareTo(DataStruct o) {
      // Entries with equal x compare as equal; Collections.sort is stable, so they keep the order
      // they were queued in.
      return (o.x > x ? -1 : (o.x < x ? 1 : 0));
    }
  }
}
