/*
 * Renders one cell of the region list as a small opaque label: its background is the cell's height
 * color from Palette on the current layer, or gray when selected. Its icon follows the cell's NSWE
 * value, and its border outlines each 8x8 group of cells in the 2048-wide grid.
 */
package gui;

import geodata.BlockType;
import geodata.GeoCell;
import geodata.NSWE;

import java.awt.Color;
import java.awt.Component;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import utils.Palette;

/**
 * komponent do wyswietlania komorki
 *
 */
public class CellRenderer extends JLabel implements ListCellRenderer {

    private static Random rnd = new Random(System.currentTimeMillis());

    /**
    * zwraca komponent wyswietlajacy komorke listy
    *
    * @return Component
    */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {

	NSWE nswe = ( (GeoCell) value).getNSWE(GeoEditorWindow.getInstance().getCurrentLayer());
	short z = ( (GeoCell) value).getZ(GeoEditorWindow.getInstance().getCurrentLayer());
	short x, y;
	// Column and row within the cell's 8x8 group; e.g. index 4099 gives column 4099 % 2048 % 8 = 3
	// and row (4099 / 2048) % 8 = 2.
	x = (short) (index % 2048 % 8);
	y = (short) ( (index / 2048) % 8);
	// A one-pixel edge is drawn only on the sides that start or end an 8-cell group, so adjacent
	// groups show a grid line between them.
	int w = x == 0 ? 1 : 0;
	int e = x == 7 ? 1 : 0;
	int n = y == 0 ? 1 : 0;
	int s = y == 7 ? 1 : 0;
	setBorder(BorderFactory.createMatteBorder(n, w, s, e, java.awt.Color.BLACK));
	if (isSelected) {
	    setBackground(Color.gray);
	}
	else
	    setBackground(Palette.getColor(z));
	if (nswe != NSWE.FAKE) {
	    // Flat blocks always get the fixed icon 15, whatever their NSWE value.
	    if ( ( (GeoCell) value).getBlock().getType() != BlockType.FLAT)
		setIcon(new ImageIcon("ikony/" + nswe.getValue() + "_16.gif"));
	    else
		setIcon(new ImageIcon("ikony/15_16.gif"));

	}
	else {
	    setIcon(new ImageIcon("ikony/fake.gif"));

	}
	setOpaque(true);
	// The same label is reconfigured and returned for every cell, so each property must be set on
	// every call.
	return this;
    }

}
