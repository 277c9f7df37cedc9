/*
 * Panel that draws a map image and, once setRegion is called, overlays a frame image at the pixel
 * position computed from region tile coordinates.
 */
package gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import utils.ImageFactory;

/**
 * wyswietlanie mapki regionu wybranej wspolrzednymi tile
 *
 */
public class RegionMap extends JPanel {
    private BufferedImage image = null;
    private BufferedImage ramka = null;
    /**
     * -1 means no region is chosen yet, so no frame is drawn.
     */
    private int regionX = -1;
    private int regionY = -1;

    public RegionMap() {
	this.setPreferredSize(new Dimension (890, 1310));
	image = ImageFactory.getInstance().c6Map();
	ramka = ImageFactory.getInstance().ramka();
    }

    public void paintComponent (Graphics g) {
	if (image == null)
	    return;
	super.paintComponent(g);
	g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), this);
	if (regionX != -1)
	    g.drawImage(ramka, regionX, regionY, ramka.getWidth(), ramka.getHeight(), this);
    }

    /**
     * Tile coordinates become pixels: offset by 16 and 10, scaled by a cell of width/11 and
     * height/16, then nudged by 5 and 1; e.g. an 880-wide image and rx 18 give (18 - 16) * 80 + 5
     * = 165.
     */
    public void setRegion (int rx, int ry) {
	regionX = rx;
	regionY = ry;
	regionX = regionX - 16;
	regionY = regionY - 10;
	regionX = (image.getWidth()/11) * regionX;
	regionY = (image.getHeight()/16) * regionY;
	regionX = regionX + 5;
	regionY = regionY + 1;
	repaint();
    }

}
