/*
 * Paints background.gif, loaded beside this class when the panel is built, at the top-left corner
 * on each repaint, after the usual background fill.
 */
package com.miladex.gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that paints the installer's 640x425 background image behind the see-through panels laid
 * on it.
 */
public class TEDBackgroundPanel extends JPanel {
    private Image background = new ImageIcon(TEDBackgroundPanel.class.getResource("background.gif")).getImage();

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(background, 0, 0, this);
    }
}
