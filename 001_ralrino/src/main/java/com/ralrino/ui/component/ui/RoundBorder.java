/*
 * A border that ignores x and y and draws a 1 pixel black rounded rectangle just inside the
 * component's edges.
 */
package com.ralrino.ui.component.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EtchedBorder;

public class RoundBorder extends EtchedBorder {
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(Color.BLACK);
		g.drawRoundRect(0, 0, width - 1, height - 1, 16, 16);
	}
}
