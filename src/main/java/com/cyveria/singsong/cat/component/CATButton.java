package com.cyveria.singsong.cat.component;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Стандартная кнопка CAT
 */
public class CATButton extends JButton {
  /**
   * Объект, содержащий иконки
   */
  private ButtonStateIcons state1;
  private ButtonStateIcons state2;
  private boolean isPressed = false;
  /**
   * Растр альфа-канала
   */
  private WritableRaster alfaRaster;

  /**
   * A null state2 reuses state1, so setPressed then leaves the look unchanged. The size always
   * comes from state1's normal icon.
   */
  public CATButton(ButtonStateIcons state1, ButtonStateIcons state2) {
    super();

    this.state1 = state1;
    this.state2 = state2 == null ? state1 : state2;
    setBorder(null);
    setOpaque(false);
    setContentAreaFilled(false);

    setPreferredSize(new Dimension(state1.normal.getIconWidth(), state1.normal.getIconHeight()));
    setSize(getPreferredSize());

    setIcon(state1.normal);
    setPressedIcon(state1.pressed);
    if (state1.rollover != null)
      setRolloverIcon(state1.rollover);

    // state1.normal must be an ImageIcon over a BufferedImage that has an alpha channel, because
    // contains reads this raster.
    alfaRaster = ((BufferedImage) ((ImageIcon) state1.normal).getImage()).getAlphaRaster();
    // This replaces the null border set above. The preferred size was already fixed from the icon.
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  /**
   * Создает кнопку в основном состоянии
   * @param normal изображение в обычном состоянии
   * @param rollover изображение для ролловера (можно <code>null</code>)
   * @param pressed изображение в нажатом состоянии
   */
  public CATButton(String normal, String rollover, String pressed) {
    this(
            new ButtonStateIcons(normal, rollover, pressed),
            null
    );

  }

  /**
   * Создает кнопку в основном состоянии
   * @param normal1 1е изображение в обычном состоянии
   * @param rollover1 1е изображение для ролловера (можно <code>null</code>)
   * @param pressed1 1е изображение в нажатом состоянии
   * @param normal2 2 изображение в обычном состоянии
   * @param rollover2 2 изображение для ролловера (можно <code>null</code>)
   * @param pressed2 2 изображение в нажатом состоянии
   */
  public CATButton(String normal1, String rollover1, String pressed1, String normal2, String rollover2, String pressed2) {

    this(
            new ButtonStateIcons(normal1, rollover1, pressed1),
            new ButtonStateIcons(normal2, rollover2, pressed2)
    );
  }

  /**
   * Hit testing follows the image. Pixels with alpha 0 are outside, so clicks on transparent
   * corners do not reach the button. Points beyond the raster count as outside.
   */
  public boolean contains(int x, int y) {
    if (!super.contains(x, y)) {
      return false;
    }
    boolean isContain;
    try {
      isContain = alfaRaster.getPixel(x, y, (int[]) null)[0] > 0;
    } catch (ArrayIndexOutOfBoundsException e) {
      isContain = false;
    }
    return isContain;
  }

  public boolean isPressed() {
    return isPressed;
  }

  /**
   * Swaps the whole icon set. A null rollover in the chosen set clears the rollover icon.
   */
  public void setPressed(boolean pressed) {
    isPressed = pressed;
    if (!isPressed) {
      setIcon(state1.normal);
      setPressedIcon(state1.pressed);
      setRolloverIcon(state1.rollover);
    }

    else
    {
      setIcon(state2.normal);
      setPressedIcon(state2.pressed);
      setRolloverIcon(state2.rollover);
    }
    repaint();
  }

  /**
   * Вспомогательный класс, содержащий в себе иконки для разных
   * состояний кнопки
   */
  public static class ButtonStateIcons {
    /**
     * Обычное состояние
     */
    Icon normal;
    /**
     * Ролловер
     */
    Icon rollover;
    /**
     * Нажатие
     */
    Icon pressed;

    /**
     * Заполняет иконки в зависимости от имени файла
     * @param normal имя файла для обычного состояния
     * @param rollover имя файла для ролловера
     * @param pressed имя файла для нажатия
     */
    public ButtonStateIcons(String normal, String rollover, String pressed) {
      // rollover is optional. A null name leaves that icon null, while normal and pressed are
      // always looked up.
      ImageFactory im = ImageFactory.getInstance();

      this.normal = im.getIcon(normal);
      if (rollover != null)
        this.rollover = im.getIcon(rollover);
      this.pressed = im.getIcon(pressed);
    }

    /**
     * All icons stay null, so this object cannot be state1 of a CATButton.
     */
    public ButtonStateIcons() {

    }

  }
  public static int STATE_FIRST = 0;
  public static int STATE_SECOND = 1;
}
