/*
 * Lightweight AWT push button drawn on a Canvas that shows a caption, an optional image above it,
 * or both, and notifies ActionListeners when a press and release both happen while the pointer is
 * over it. processMouseEvent updates the pressed and hover flags and repaints. paint then picks
 * one of three looks from those flags and places image and text using the current size and font
 * metrics. In transparent mode, backImg renders the parent offscreen and keeps the slice under the
 * button in imgBack; paint draws it first, and validate and setBounds refresh it. The layout size
 * comes from getPreferredSize unless a size is forced, and imageUpdate re-lays out the parents
 * once an image has fully loaded.
 */
package org.zalvovio.graph;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class FlatButton extends Canvas {
	String caption = "";
	String toolTipText = null;
	String sImage = null;
	Point myLocation = null;

	Frame myFrame;

	Color downBackColor;

	Color highLightColor = Color.yellow;

	Color backColor;

	/**
	 * bPressed is set by a non-right-button press and cleared on every release; bOver follows the
	 * pointer entering and leaving; fontSet records that a font was set through the override, so
	 * validate stops copying the parent's font.
	 */
	boolean bPressed = false, bOver = false, fontSet = false,
			firstPaint = true, bTransparent = false;

	Vector vActionListeners = null;

	Image imgPicture, imgBack;

	/**
	 * A non-null prefSize replaces the computed preferred size; parentSize is the parent's size at
	 * the last background capture; a non-null imageSize scales the image to those dimensions.
	 */
	Dimension prefSize = null, parentSize = null, imageSize = null;

	int radius = 4, textX = 0;

	public FlatButton(String caption) {
		this.caption = caption;

		// A default, not an explicit font, so validate still takes the parent's.
		super.setFont(new Font("Helvetica", Font.PLAIN, 10));
		// Mouse events must be enabled for processMouseEvent to receive them when no MouseListener
		// is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		vActionListeners = new java.util.Vector();

		repaint();
	}// FlatButton-constructor

	public FlatButton(String caption, Image img) {
		this(caption);
		imgPicture = img;

	}// FlatButton-constructor

	public FlatButton(String caption, Image img, Dimension forcedSize) {
		this(caption, img);
		if (forcedSize != null)
			prefSize = forcedSize;
	}// FlatButton-constructor

	public FlatButton(String caption, Image img, Dimension forcedSize,
			Dimension imgSize) {
		this(caption, img, forcedSize);
		imageSize = imgSize;
	}// FlatButton-constructor

	public void setTransparent(boolean trans) {
		bTransparent = trans;
	}// setTransparent

	public void setCaption(String caption) {
		this.caption = caption;
		textX = getTextX();
		repaint();
	}// setCaption

	public void setImage(Image img) {
		imgPicture = img;
	}// setImage

	public String getCaption() {
		return caption;
	}// getCaption

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}// setToolTipText

	public String getToolTipText() {
		return toolTipText;
	}

	/**
	 * Adds the location of this component and of each ancestor, including the enclosing Window, so
	 * the result is in the coordinates the Window's own location uses.
	 */
	private Point whereAmI() {
		int x = getLocation().x, y = getLocation().y;

		Container c;
		for (c = getParent(); c != null && !(c instanceof Window); c = c
				.getParent()) {
			x += c.getLocation().x;
			y += c.getLocation().y;
		}// for
		if (c instanceof Window) {
			x += c.getLocation().x;
			y += c.getLocation().y;
		}
		return new Point(x, y);
	}

	public void setBackground(Color color) {
		backColor = color;
		downBackColor = color.darker();
		super.setBackground(color);
		repaint();
	}// setBackground

	public void seHighLightColor(Color color) {
		highLightColor = color;
	}// seHighLightColor

	public void setDownColor(Color color) {
		downBackColor = color;
	}// setDownColor

	public void setImageSize(Dimension d) {
		imageSize = d;
	}// setImageSize

	/**
	 * Returns null while the parent or the button has no area, so no empty image is created; paint
	 * keeps retrying while imgBack stays null.
	 */
	private Image backImg() {
		if (this.getParent().getSize().width <= 0
				|| this.getParent().getSize().height <= 0
				|| this.getSize().width <= 0
				|| this.getSize().height <= 0)
			return null;
		final Image parentImg;
		final Graphics parentG;

		parentSize = this.getParent().getSize();
		parentImg = this.createImage(this.getParent().getSize().width, this
				.getParent().getSize().height);
		parentG = parentImg.getGraphics();
		// Paints the whole parent offscreen, then copies the button's slice by drawing it at the
		// negated location; a button at (30, 10) gets the parent's pixel (30, 10) at its own (0,
		// 0).
		this.getParent().paint(parentG);
		parentG.dispose();

		Image imgClip = this.createImage(this.getSize().width, this.getSize().height);
		Graphics gClip = imgClip.getGraphics();
		gClip.drawImage(parentImg, -this.getLocation().x, -this.getLocation().y, null);
		gClip.dispose();
		return imgClip;
	}// backImg

	public void paint(Graphics g) {
		// Recomputed on every paint because size or font may have changed since the last layout.
		textX = getTextX();
		backColor = getBackground();
		int picY = 0;

		// The image and the text line are centred together vertically; for example, height 40,
		// image 16 and font height 12 give picY = (40 - 16 - 12) / 2 = 6.
		if (imgPicture != null) {
			if (caption != null)
				picY = (imageSize == null) ? (getSize().height
						- imgPicture.getHeight(null) - getFontMetrics(getFont())
						.getHeight()) / 2
						: (getSize().height - imageSize.height - getFontMetrics(
								getFont()).getHeight()) / 2;

			else
				picY = (imageSize == null) ? (getSize().height - imgPicture
						.getHeight(null)) / 2
						: (getSize().height - imageSize.height) / 2;
		}// if
		// With an image, the text sits near the bottom edge, so height 30 and font height 12 give
		// 30 - 4 = 26; without one it is centred, giving (30 + 6) / 2 + 1 = 19.
		int textY = (imgPicture != null) ? getSize().height
				- getFontMetrics(getFont()).getHeight() / 3
				: (getSize().height + getFontMetrics(getFont()).getHeight() / 2) / 2 + 1;

		g.setColor(backColor);
		g.fillRect(0, 0, getSize().width, getSize().height); // paint backgroung

		// The solid fill comes first, so a button that is not transparent, or whose capture
		// failed, still gets a background; the capture is taken lazily at the first paint with a
		// non-empty size.
		if (imgBack == null)
			imgBack = backImg();
		if (bTransparent && imgBack != null)
			g.drawImage(imgBack, 0, 0, null);

		// Pressed look: a sunken double border, with the image nudged one pixel down and right.
		if (bPressed) {

			g.setColor(Color.lightGray);
			g.draw3DRect(0, 0, getSize().width, getSize().height, false);

			g.draw3DRect(1, 1, getSize().width - 2, getSize().height - 2, false);

			// Draw image and text
			g.setColor(backColor.darker());
			if (imgPicture != null)

			{
				if (imageSize == null)
					g
							.drawImage(
									imgPicture,
									(getSize().width - imgPicture
											.getWidth(null))
											/ 2 + 1, picY + 1, this);
				else
					g
							.drawImage(imgPicture, (getSize().width - imageSize.width) / 2
									+ 1, picY + 1, imageSize.width,
									imageSize.height, this);
			}// if
			g.setColor(getForeground());
			if (caption != null)
				g.drawString(caption, textX, textY);

		}// if
		else if (bOver) {
			// Hover look: a raised border, with the caption shifted one pixel up and left while
			// the image is drawn unshifted.
			g.setColor(Color.lightGray);
			g.draw3DRect(0, 0, getSize().width, getSize().height, true);
			g.setColor(backColor);
			g.draw3DRect(0, 0, getSize().width - 1, getSize().height - 1, true);

			// Draw text
			g.setColor(getForeground());
			if (caption != null)
				g.drawString(caption, textX - 1, textY - 1);
			if (imgPicture != null)
				if (imageSize == null)
					g.drawImage(imgPicture, (getSize().width - imgPicture
							.getWidth(null))
							/ 2, picY, this);
				else
					g.drawImage(imgPicture, (getSize().width - imageSize.width)
							/ 2, picY, imageSize.width, imageSize.height, this);
		}// if
		else {
			// Idle look: no border, and the image uses the same one-pixel offset as the pressed
			// state.
			g.setColor(backColor);

			if (imgPicture != null)
				if (imageSize == null)
					g
							.drawImage(imgPicture, (getSize().width - imgPicture
									.getWidth(null))
									/ 2 + 1
									, picY + 1, this);
				else
					g
							.drawImage(imgPicture,
									(getSize().width - imageSize.width) / 2 + 1
									, picY + 1, imageSize.width, imageSize.height,
									this);

			// Draw text
			g.setColor(getForeground());
			if (caption != null)
				g.drawString(caption, textX, textY);
		}// else
	}// paint

	public void addActionListener(ActionListener l) {
		vActionListeners.addElement(l);
	}// addActionListener

	public void removeActionListener(ActionListener l) {
		vActionListeners.removeElement(l);
	}// removeActionListener

	/**
	 * Calls the listeners in the order they were added, on the caller's thread; null entries are
	 * logged and skipped instead of stopping the loop.
	 */
	protected void dispatchAction(ActionEvent evt) {
		Enumeration e = vActionListeners.elements();
		while (e.hasMoreElements()) {
			ActionListener l = (ActionListener) e.nextElement();
			if (l != null)
				l.actionPerformed(evt);
			else
				System.out
						.println("FlatButton:: Can not call actionPerformed(ActionEvent) on null Listener");
		}// while
	}// dispatchAction

	// Tracks pressed/hover state and fires the action on release
	protected void processMouseEvent(MouseEvent e) {

		// BUTTON WAS PRESSED (ignored for the right mouse button)
		if (e.getID() == e.MOUSE_PRESSED) {
			// OR-ing in BUTTON3_MASK changes the modifiers only when that bit is absent, so an
			// inequality means the right button was not involved.
			if ((e.getModifiers() | InputEvent.BUTTON3_MASK) != e
					.getModifiers()) {
				bPressed = true;
				repaint(0);
			}// if
		}// IF

		if (e.getID() == e.MOUSE_ENTERED) {
			bOver = true;
			repaint(0);
		}// IF

		// BUTTON WAS RELEASED
		if (e.getID() == e.MOUSE_RELEASED) {
			// The action fires only when the release comes while both flags are set, so leaving
			// the button before releasing cancels it, because MOUSE_EXITED clears bOver. The
			// command string is the caption, or the tooltip text when the caption is null or
			// empty.
			if (bOver && bPressed) {
				String arg = (caption != null && caption.length() >= 1) ? caption
						: toolTipText;
				ActionEvent event = new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, arg, e.getModifiers());
				dispatchAction(event);
			}// if
			// Cleared on every release, including releases that fire nothing.
			bPressed = false;
			repaint(0);
		}// IF

		// MOUSE LEFT THE BUTTON
		if (e.getID() == e.MOUSE_EXITED) {
			bOver = false;
			repaint();

		}// if

		super.processMouseEvent(e);
	}// processMouseEvent

	public boolean isPressed() {
		return bPressed;
	}// isPressed

	public void setPrefSize(Dimension size) {
		prefSize = size;
	}// setPrefSize

	/**
	 * Marks the font as explicit so validate no longer replaces it, and invalidates the parent
	 * because the preferred size depends on font metrics.
	 */
	public void setFont(Font f) {
		fontSet = true;
		super.setFont(f);
		if (getParent() != null) {
			getParent().invalidate();
		}
	}// setFont

	/**
	 * Horizontal centring: width 60 with text 40 wide gives 10; the result turns negative when the
	 * caption is wider than the button.
	 */
	private int getTextX() {
		if (caption == null)
			return 0;
		return (getSize().width - getFontMetrics(getFont())
				.stringWidth(caption)) / 2;
	}// getTextX

	public void validate() {
		// Recaptures only when a snapshot already exists and the layout is stale.
		if (bTransparent && !isValid() && imgBack != null){
			imgBack = backImg();
		}
			
		super.validate();

		// This goes through the setFont override, which sets fontSet, so the parent's font is
		// copied only on the first validate.
		if (!fontSet)
			setFont(getParent().getFont());
		textX = getTextX();
		repaint();

		if (sImage != null) {// we need to try to get the image
			if (imgPicture == null)
				imgPicture = Toolkit.getDefaultToolkit().getImage(
						getClass().getResource("resources/" + sImage));
		}// if

	}// validate

	/**
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Recaptures when the new bounds reach past the parent size recorded at the last capture,
		// since the old snapshot does not cover that area.
		if (bTransparent && imgBack != null && parentSize != null
				&& (parentSize.width < this.getLocation().x + this.getSize().width
						|| parentSize.height < this.getLocation().y
								+ this.getSize().height)) {
			imgBack = backImg();
		}
	}// setBounds

	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height) {
		// An equality test, so this acts only when the flags are exactly ALLBITS. The preferred
		// size depends on the image, so the parent and grandparent are re-laid out unless a forced
		// size is set; any exception from the grandparent call, such as there being none, is
		// swallowed.
		if (infoflags == ALLBITS) {

			if (prefSize == null) {
				getParent().invalidate();

				getParent().doLayout();
				try {
					getParent().getParent().doLayout();
				} catch (Exception e) {
				}
			}// if
			repaint();
		}
return super.imageUpdate(img, infoflags, x, y, width, height);
	}// imageUpdate

	public Point absoluteLocation() {
		return whereAmI();
	}// absoluteLocation

	/**
	 * For example, a caption 40 wide with font height 12 plus a 16x16 image gives height 5 + 12 +
	 * 16 = 33 and width max(7 + 40, 16 + 5) = 47.
	 */
	public Dimension getPreferredSize() {
		if (prefSize != null)
			return prefSize;

		FontMetrics fm = getFontMetrics(getFont());
		int height = 5, width = 7;
		if (caption != null) {
			height += fm.getHeight();
			width += fm.stringWidth(caption);
		}// if
		if (imgPicture != null)
			if (imageSize == null) {
				height += imgPicture.getHeight(this);
				width = width < imgPicture.getWidth(this) + 5 ? imgPicture
						.getWidth(this) + 5
						: width;
			}// if
			else {
				height += imageSize.height;
				width = width < imageSize.width + 5 ? imageSize.width + 5
						: width;
			}// else
		return new Dimension(width, height);
	}// getPreferredSize

	/**
	 * The minimum equals the preferred size, so layouts that honour minimums never shrink the
	 * button below its content.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}// getMinimumSize
}// FlatButton
