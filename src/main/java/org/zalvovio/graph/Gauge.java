/*
 * Canvas that shows a "title:value" label for one row of a DataColumn, optionally beside a
 * half-circle dial whose black needle marks where the value lies in a range. setIndex reads the
 * row and derives the value and its range: the column's min and max, or 0 and 1 when monitorBit
 * selects one bit. It then tints the background from green to red and sets the text, which
 * schedules a repaint. paint computes and stores the text position, and update reuses it while the
 * component is valid. setBackground and setForeground are overridden so the value colour and black
 * text take precedence while adjustBackgroudToVal is on.
 */
package org.zalvovio.graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Gauge
    extends Canvas {
  DataColumn colData = null;
  String text = "";
  String titleText = "";
  /**
   * BIT_0 shows the numeric value; any other value is a mask tested against the integer part of
   * the value, giving Y/N and 1/0.
   */
  int monitorBit = 0;

  /**
   * Text position computed by paint and reused by update.
   */
  int x = 0, y = 0;

  double min = 0.0d, max = 0.0d, val = 0.0d;

  Font font = new Font("Arial", Font.PLAIN, 11);
  FontMetrics fm = null;
  private boolean adjustBackgroudToVal = true;
  private boolean showGauge = true;

  Color borderColor = java.awt.Color.lightGray, backColor = null;
  static final int BORDER_WIDTH = 2;

  /**
   * BIT_n has bit n-1 set; for example, BIT_3 is 4.
   */
  public static final int BIT_0 = 0;
  public static final int BIT_1 = 1 << 0;
  public static final int BIT_2 = 1 << 1;
  public static final int BIT_3 = 1 << 2;
  public static final int BIT_4 = 1 << 3;
  public static final int BIT_5 = 1 << 4;
  public static final int BIT_6 = 1 << 5;
  public static final int BIT_7 = 1 << 6;
  public static final int BIT_8 = 1 << 7;

  public Gauge() {

  }

  public Gauge(DataColumn col) {
    setDataColumn(col);
  }// Gauge-constructor

  public void setMonitorBit(int bit) {
    monitorBit = bit;
  }

  public void paint(Graphics g) {
    if (fm == null)
      fm = getFontMetrics(font);
    if (backColor == null)
      backColor = getBackground();

    g.setColor(backColor);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(getForeground());
    g.setFont(font);
    x = (getWidth() - fm.stringWidth(getPaintString())) / 2;
    // Roughly centres the baseline: height 17 with an 11-point font gives 17 - 3 - 2 = 12.
    y = getHeight() - (getHeight() - font.getSize()) / 2 - 2;

    // Keeps the label to the right of the dial.
    if (x < getMinStringX()) {
      x = getMinStringX();
    }
    g.drawString(getPaintString(), x, y);
    if (isShowGauge()) {
      paintGauge(g, val, min, max);
    }
    g.setColor(borderColor);
    g.draw3DRect(0, 0, getWidth(), getHeight(), false);
  }// paint

  public void update(Graphics g) {
    // While invalid, a full paint recomputes the text position before validating; otherwise the
    // text is redrawn at the stored x and y without being re-centred.
    if (!isValid()) {
      paint(g);
      validate();
      return;
    }
    g.setColor(backColor);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(getForeground());
    g.setFont(font);
    g.drawString(getPaintString(), x, y);
    if (isShowGauge()) {
      paintGauge(g, val, min, max);
    }

    g.setColor(borderColor);
    g.draw3DRect(0, 0, getWidth(), getHeight(), false);
  }// update

  private int getMinStringX() {
    if (isShowGauge()) {
      // The dial is about twice the height wide, so with height 20 the label starts at 42.
      return getHeight()*2+2;
    } else {
      return 2;
    }
  }

  private String getPaintString() {
    return titleText + ":" + text;
  }

  public void setDataColumn(DataColumn col) {
    colData = col;
    titleText = col.getColumnName();
  }// setDataColumn

  public DataColumn getDataColumn() {
    return colData;
  }// getDataColumn

  public void setTitleText(String text) {
    titleText = text;
  }// setTitleText

  public void setText(String text) {
    this.text = text;
    repaint(100);
  }// setText

  public String getText() {
    return text;
  }// getText

  public void setIndex(int index) {
    // Any failure, whether a cast, a parse or a missing column, shows "##" and logs it; a raw
    // string equal to the current text returns early without recolouring.
    try {
      String sVal = (String) colData.get(index);
      if (sVal != null && getText() != null && sVal.equals(getText())) {
        return;
      }
      val = Double.parseDouble(sVal);
      min = (monitorBit == BIT_0) ? colData.getMinValue() : 0;
      max = (monitorBit == BIT_0) ? colData.getMaxValue() : 1;

      if (monitorBit != BIT_0) {
        int iVal = (int) val;
        // For example, raw value 5 with monitorBit BIT_3 (4): 5 & 4 = 4, giving "Y" and val 1.
        sVal = ( (iVal & monitorBit) == monitorBit) ? "Y" : "N";
        val = ( (iVal & monitorBit) == monitorBit) ? 1 : 0;
      }

      if (isAdjustBackgroudToVal()) {
        // The fraction of the range is scaled to 0..512 and both channels are clamped: a fraction
        // of 0.25 gives red 128 and green 255, while 0.75 gives red 255 and green 128.
        int red = (int) ( ( (val - min) / (max - min)) * 512);
        int green = 512 - red;
        if (red > 255) {
          red = 255;
        }
        if (green > 255) {
          green = 255;
        }
        if (red < 0) {
          red = 0;
        }
        if (green < 0) {
          green = 0;
        }
        backColor = new Color(red, green, 0);
      }// if
      setText(sVal);

    }
    catch (Exception e) {
      setText("##");
      System.out.println("Gauge Exception Caught:\n" + e);
    }
  }// setIndex

  private void paintGauge(Graphics g, double val, double min, double max) {
    // The circle's diameter is twice (height - 4), so its centre lies near the bottom edge and
    // only the upper half shows. The sectors are red at 0-45 degrees on the right, yellow at
    // 45-135 and green at 135-180 on the left, plus black at 225-315 below.
    int gaugeSize = (this.getHeight() - 4) * 2;
    int gaugeInset = 2;
    g.setColor(Color.red);
    g.fillArc(gaugeInset + 1, gaugeInset + 1, gaugeSize, gaugeSize, 0, 45);
    g.setColor(Color.yellow);
    g.fillArc(gaugeInset + 1, gaugeInset + 1, gaugeSize, gaugeSize, 45, 90);
    g.setColor(Color.green);
    g.fillArc(gaugeInset + 1, gaugeInset + 1, gaugeSize, gaugeSize, 135, 45);
    g.setColor(Color.black);
    g.fillArc(gaugeInset + 1, gaugeInset + 1, gaugeSize, gaugeSize, 225, 90);
    g.drawArc(gaugeInset, gaugeInset, gaugeSize, gaugeSize, 0, 180);
    g.drawLine(gaugeInset, gaugeInset + gaugeSize / 2,
               gaugeInset + gaugeSize, gaugeInset + gaugeSize / 2);

    g.setColor(Color.black);
    // The minimum maps to 180 degrees (left), the maximum to 0 (right) and the midpoint to 90
    // (straight up); values outside the range point past the ends.
    int angle = 180 - (int) ( ( (val - min) / (max - min)) * 180);
    g.fillArc(gaugeInset + 1, gaugeInset + 1, gaugeSize, gaugeSize,
              angle, 10);

  }// paintGauge

  public Dimension getPreferredSize() {
    // An 11-point font gives height 17, and showing the gauge adds 34 to the width.
    int prefHeight = font.getSize() + 6;
    int prefWidth = isShowGauge() ? getFontMetrics(font).stringWidth(getPaintString()) +
        (2 * prefHeight) : getFontMetrics(font).stringWidth(getPaintString());
    return new Dimension(prefWidth, prefHeight);

  }// getPreferredSize

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }// getMinimumSize

  /**
   * isAdjustBackgroudToVal
   *
   * @return boolean
   */
  public boolean isAdjustBackgroudToVal() {
    return adjustBackgroudToVal;
  }

  public void setBackground(Color color) {
    if (isAdjustBackgroudToVal()) {
      // The argument is ignored in this mode; before any setIndex, min and max are both 0, so the
      // fraction is NaN, which casts to 0 and gives pure green.
      int red = (int) ( ( (val - min) / (max - min)) * 512);
      int green = 512 - red;
      if (red > 255)
        red = 255;
      if (green > 255)
        green = 255;
      if (red < 0)
        red = 0;
      if (green < 0)
        green = 0;
      backColor = new Color(red, green, 0);
      super.setBackground(backColor);
    }// if
    else {
      backColor = color;
      super.setBackground(color);
    }
  }// setBackground

  public void setForeground(Color color) {
    // In value-colour mode the text is always black, whatever colour is passed.
    if (isAdjustBackgroudToVal())
      super.setForeground(Color.black);
    else
      super.setForeground(color);
  }// setForeground

  public void setAdjustBackgroudToVal(boolean adjustBackgroudToVal) {
    this.adjustBackgroudToVal = adjustBackgroudToVal;
    // Passes the current background back through setBackground so backColor matches the new mode.
    setBackground(getBackground());
    repaint();
  }

  public boolean isShowGauge() {
    return showGauge;
  }

  /**
   * setShowGauge
   *
   * @param showGauge boolean
   */
  public void setShowGauge(boolean showGauge) {
    this.showGauge = showGauge;
    // Invalidated because the preferred width and the label offset depend on this flag; update
    // takes the full paint path until the next validate.
    this.invalidate();
    repaint();
  }

}// Gauge
