/*
 * List model that shows each BugInfo by its toString text; a null list acts as empty, with size 0.
 * setList swaps the list and notifies the views.
 */
package gui.editorpanes;

import bugs.BugInfo;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

@SuppressWarnings("serial")
public class BugsList extends AbstractListModel {

  ArrayList<BugInfo> list = null;

  public Object getElementAt(int pozycja) {
    if (list == null) { return ""; }
    return list.get(pozycja).toString();
  }

  public int getSize() {
    if (list == null) { return 0; }
    return list.size();
  }

  public void setList(ArrayList l) {
    list = l;
    fireContentsChanged(this, 0, getSize());
  }

}
