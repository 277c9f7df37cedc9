/*
 * List model of labels " L0", " L1", ... whose count changeList sets before notifying the list.
 */
package gui;

import javax.swing.AbstractListModel;

/**
 * Klasa do wyswietlania listy warstw
 *
 */
public class LayersList extends AbstractListModel<Object>  {
    int size;

    public Object getElementAt(int pozycja) {
	return " L"+ pozycja;

    }

    public int getSize() {
	return size;
    }

    public void changeList (byte b) {
	size = b;
	fireContentsChanged(this, 0 , getSize());
    }
}
