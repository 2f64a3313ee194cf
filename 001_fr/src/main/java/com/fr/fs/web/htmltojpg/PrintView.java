/*
 * Wraps a JTextPane and paints it onto a supplied Graphics, which must be a Graphics2D, with no
 * offset.
 */
package com.fr.fs.web.htmltojpg;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextPane;

public class PrintView {

	public JTextPane panel = null;

	public PrintView(JTextPane panel) {
		this.panel = panel;
	}

	public void paintPage(java.awt.Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(0.0, 0.0);
		panel.paint(g2);
	}

}
