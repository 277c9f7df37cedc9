/*
 * Stacks an enable check box and four direction toggles in one column; isActive reports the check
 * box and getNSWE combines the selected toggles.
 */
package gui.editorpanes;

import geodata.NSWE;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class NsweButtons extends JPanel {

  private JCheckBox active = new JCheckBox("enable");
  private JToggleButton bN = new JToggleButton("N");
  private JToggleButton bS = new JToggleButton("S");
  private JToggleButton bW = new JToggleButton("W");
  private JToggleButton bE = new JToggleButton("E");

  public NsweButtons() {
    setLayout(new GridLayout(5,1));
    setBorder(BorderFactory.createTitledBorder("NSWE"));

    add(active);
    add(bN);
    add(bS);
    add(bW);
    add(bE);
  }

  public boolean isActive() { return active.isSelected(); }

  public NSWE getNSWE() {
    int v = 0;
    if (bN.isSelected()) { v |= NSWE.N.getValue(); }
    if (bS.isSelected()) { v |= NSWE.S.getValue(); }
    if (bW.isSelected()) { v |= NSWE.W.getValue(); }
    if (bE.isSelected()) { v |= NSWE.E.getValue(); }
    // Selected toggles OR their bit values into v, so N plus E yields N's value | E's value;
    // getByVal maps that short back to an NSWE.
    return NSWE.getByVal((short)v);
  }

}
