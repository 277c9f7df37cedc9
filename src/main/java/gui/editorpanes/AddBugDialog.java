/*
 * Modal dialog that records a bug at the editor's current position. When the dialog is built, it
 * reads the region coordinates from the geodata and the block and cell coordinates and height from
 * the status bar, and shows them as labels above a text pane. Pressing Add stores those values
 * with the typed text, refreshes the bug pane's lists and closes the dialog.
 */
package gui.editorpanes;

import bugs.BugsManager;

import geodata.Geodata;

import gui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class AddBugDialog extends JDialog {

  public AddBugDialog(JFrame parent) {
    super(parent, "Add new bug.", true);

    setLayout(new BorderLayout());

    // These are read once, when the dialog opens, so the bug keeps the position shown at that
    // moment even if the status bar changes later; they are final so the Add listener can capture
    // them.
    final byte rx = Geodata.getInstance().getRegion().getX();
    final byte ry = Geodata.getInstance().getRegion().getY();
    final short bx = StatusBar.getInstance().getBlockX();
    final short by = StatusBar.getInstance().getBlockY();
    final byte cx = StatusBar.getInstance().getCellx();
    final byte cy = StatusBar.getInstance().getCelly();
    final int cz = StatusBar.getInstance().getCellz();

    JPanel labels = new JPanel();
    labels.setLayout(new GridLayout(4,1));
    labels.add(new JLabel("Region x: " + rx + ", y: " + ry + " "));
    labels.add(new JLabel("Block x: " + bx + ", y: " + by + " "));
    labels.add(new JLabel("Cell x: " + cx + ", y: " + cy + " "));
    labels.add(new JLabel("Height: " + cz));

    final JTextPane tp = new JTextPane();
    tp.setPreferredSize(new Dimension(300, 100));

    add(labels, BorderLayout.NORTH);
    add(tp, BorderLayout.CENTER);

    JButton bAdd = new JButton("Add");
    bAdd.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ev) {
        BugsManager.getInstance().addBug(rx, ry, bx, by, cx, cy, cz, tp.getText());
        // The lists are refreshed after the add so the new bug appears right away.
        BugsPane.getInstance().refreshLists();
        AddBugDialog.this.dispose();
      }

    });

    this.add(bAdd, BorderLayout.SOUTH);

    setSize(200,200);
    }

}
