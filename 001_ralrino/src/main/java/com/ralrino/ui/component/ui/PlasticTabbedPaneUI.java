/*
 * Paints top-placed tabs and their content area with rounded outlines, falling back to the basic
 * tabbed pane painting for other placements. Unselected top tabs get a light fill and outline, and
 * the selected one a darker outline. The content border's top line breaks under the selected tab
 * so that tab appears joined to the content.
 */
package com.ralrino.ui.component.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class PlasticTabbedPaneUI extends BasicTabbedPaneUI {

	/**
	 * Used for the selected tab's outline and the whole content border.
	 */
	private Color fgBorderColor = new Color(152, 152, 152);
	private Color bgBorderColor = new Color(218, 218, 218);
	private Color bgColor = new Color(248, 248, 248);

	/**
	 * Returns a fresh instance each call; the private constructor leaves this as the only way to
	 * get one.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new PlasticTabbedPaneUI();
	}

	private PlasticTabbedPaneUI() {
	}

// --- Overridden Methods to improve look ---

	/**
	 * No vertical label shift for tabs placed on top
	 */
	protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
		return tabPlacement == TOP ? 0 : super.getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
	}

	protected void installDefaults() {
		// UIManager.put changes shared defaults, so these must be set before super.installDefaults
		// reads them, and they remain for tabbed panes set up afterwards.
		UIManager.put("TabbedPane.tabAreaInsets", new Insets(5, 9, 3, 2));
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(3, 15, 10, 20));
		UIManager.put("TabbedPane.selectedTabPadInsets", new Insets(0, 0, 0, 0));
		UIManager.put("TabbedPane.tabInsets", new Insets(3, 10, 3, 10));
		UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.FALSE);
		super.installDefaults();
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		if (tabPlacement != TOP || isSelected) {
			super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
		} else {
			g.setColor(bgColor);
			// w - 4 leaves a gap between neighboring tabs; a 16 pixel arc gives an 8 pixel radius,
			// so h + 8 pushes the lower curves below the tab and only its top corners look
			// rounded.
			g.fillRoundRect(x, y, w - 4, h + 8, 16, 16);
		}
	}

	//Paint the round border
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		if (tabPlacement != TOP) {
			super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
		} else {
			g.setColor(isSelected ? fgBorderColor : bgBorderColor);
			g.drawRoundRect(x, y, w - 4, h + 8, 16, 16);
		}
	}

	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement,
											 int selectedIndex,
											 int x, int y, int w, int h) {
		if (tabPlacement != TOP) {
			super.paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		} else {
			// A negative index means nothing is selected, so the top line is drawn unbroken.
			Rectangle selRect = selectedIndex < 0 ? null :
					getTabBounds(selectedIndex, calcRect);

			// Corner arcs end 8 pixels in from each corner, so straight edges run from offset 9 to
			// size minus 11 to meet them.
			g.setColor(fgBorderColor);

			//paint arc round on left
			g.drawArc(x + 1, y, 16, 16, 90, 90);
			// The gap ends at width - 4, matching the tab outline's width.
			if (selRect == null) {
				//paint line
				g.drawLine(x + 9, y, x + w - 11, y);
			} else {
				//paint line up to the selected tab
				g.drawLine(x + 9, y, selRect.x, y);
				//paint line after the selected tab
				g.drawLine(selRect.x + selRect.width - 4, y, x + w - 11, y);
			}
			//paint arc round on right
			g.drawArc(x + w - 18, y, 16, 16, 0, 90);
		}
	}

	protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement,
											  int selectedIndex,
											  int x, int y, int w, int h) {
		if (tabPlacement != TOP) {
			super.paintContentBorderLeftEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		} else {
			g.setColor(fgBorderColor);
			g.drawLine(x + 1, y + 9, x + 1, y + h - 11);
		}
	}

	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement,
												int selectedIndex,
												int x, int y, int w, int h) {
		if (tabPlacement != TOP) {
			super.paintContentBorderBottomEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		} else {
			// The bottom arcs' boxes start at y + h - 18, so their lowest point, y + h - 2, is
			// where the line is drawn.
			g.setColor(fgBorderColor);
			//paint arc round on right
			g.drawArc(x + w - 18, y + h - 18, 16, 16, 270, 90);
			//paint line
			g.drawLine(x + 10, y + h - 2, x + w - 11, y + h - 2);
			//paint arc round on left
			g.drawArc(x + 1, y + h - 18, 16, 16, 180, 90);
		}
	}

	protected void paintContentBorderRightEdge(Graphics g, int tabPlacement,
											   int selectedIndex,
											   int x, int y, int w, int h) {
		if (tabPlacement != TOP) {
			super.paintContentBorderRightEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		} else {
			g.setColor(fgBorderColor);
			g.drawLine(x + w - 2, y + 9, x + w - 2, y + h - 11);
		}
	}

	//no focus indicator for tabs placed on top
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
									   Rectangle iconRect, Rectangle textRect, boolean isSelected) {
		if (tabPlacement != TOP) {
			super.paintFocusIndicator(g, tabPlacement, rects, tabIndex, iconRect, textRect, isSelected);
		}
	}
}
