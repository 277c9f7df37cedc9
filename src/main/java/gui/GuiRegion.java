/*
 * List model exposing the loaded region as a flat 2048x2048 row-major list of cells; changeRegion
 * must run after Geodata loads, so getElementAt has a region.
 */
package gui;

import geodata.GeoRegion;
import geodata.Geodata;

import javax.swing.AbstractListModel;

/**
 * Klasa do wyswietlania komorek regionu
 *
 */
public class GuiRegion extends AbstractListModel<Object>  {
    GeoRegion region;

    public void changeRegion() {
	region = Geodata.getInstance().getRegion();
	fireContentsChanged(this, 0 , getSize());
    }

    public Object getElementAt (int pozycja) {
	// E.g. index 2049 maps to x 1, y 1.
	short x = (short) (pozycja % 2048);
	short y = (short) (pozycja / 2048);
	return region.getCellAt (x, y);
    }

    public int getSize () {
	if (Geodata.getInstance().isInitialized())
	    return 2048 * 2048;
	else
	    return 0;
    }

}
