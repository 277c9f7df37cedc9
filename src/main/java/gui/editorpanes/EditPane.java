/*
 * Singleton tool panel for the geodata editor, whose controls mostly forward the user's choices to
 * the GeoEditorWindow singleton. One button fixes block types in the loaded region and reports how
 * many changed. Other controls switch the palette's contrast mode and rebuild the minimap. The
 * height and block-type groups each have an enable box, which toggles editing, and a value
 * control, which sets what editing applies. All widgets are built and laid out once in the private
 * constructor.
 */
package gui.editorpanes;

import geodata.BlockType;
import geodata.GeoRegion;
import geodata.Geodata;

import gui.GeoEditorWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.Palette;

public class EditPane extends JPanel {

  /**
   * Created when the class is initialized, so getInstance always returns this one panel.
   */
  private static EditPane _instance = new EditPane();

  public static EditPane getInstance() {
    return _instance;
  }

  /**
   * Each panel owns one set of direction buttons, placed first in the layout and reachable through
   * getNSWEButtons.
   */
  private NsweButtons nsweButtons = new NsweButtons();

  private EditPane() {

    JButton bCheckBlockTypes = new JButton("Fix block types");

    bCheckBlockTypes.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        GeoRegion gr = Geodata.getInstance().getRegion();

        // With no region loaded there is nothing to check, and no message is shown.
        if (gr == null) { return; }

        // The return value is the number of blocks whose type was changed; for example, 3 gives
        // "Changed blocktype for 3 block(s)".
        int r = gr.checkBlockTypes();

        JOptionPane.showMessageDialog(EditPane.this,
                                      "Changed blocktype for " + r + " block(s)",
                                      "close",
                                      JOptionPane.INFORMATION_MESSAGE);
      }

    });

    bCheckBlockTypes.setToolTipText("<html>Checks content of all blocks and if nessesary <br> change block type to COMPLEX (from MULTILEVEL)");

    JCheckBox bWeirdColorsMode = new JCheckBox("weirdColors");

    bWeirdColorsMode.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The palette mode is static and shared, so the whole editor window is repainted to redraw
        // existing tiles in the new colors.
        Palette.setWeirdMode(((JCheckBox)e.getSource()).isSelected());
        GeoEditorWindow.getInstance().repaint();
      }

    });

    bWeirdColorsMode.setToolTipText("<html>Display more different colors<br>on short z diff.<br>(don't use in normal work, only to see z-diff precisly)");

    JButton bRefreshMiniMap = new JButton("Refresh");

    bRefreshMiniMap.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        GeoEditorWindow.getInstance().updateMiniMap();
      }

    });

    bRefreshMiniMap.setToolTipText("Re-generate image of current layer on minimap.");

    /**************************************************************************
     *
     * Funkcje do edycji geodanych.
     *
     **************************************************************************/

    JCheckBox heightActive = new JCheckBox("enable");
    // The box starts unchecked and reports to the editor window only when clicked, so nothing is
    // pushed to the window at startup.
    heightActive.setSelected(false);

    heightActive.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        GeoEditorWindow.getInstance().setEditHeight(((JCheckBox)e.getSource()).isSelected());
      }
      });

    // The initial "0" is never sent to the window, because the listener is added after the text is
    // set and fires only on later edits.
    final JTextField heightField = new JTextField("0");

    // In a plain text field, edits arrive through insertUpdate and removeUpdate; changedUpdate
    // only covers attribute changes, so it is left empty.
    heightField.getDocument().addDocumentListener(new DocumentListener() {

      public void changedUpdate(DocumentEvent e) {
      }

      public void removeUpdate(DocumentEvent e) {
        // The height is parsed after every edit. Text that is not a valid short, such as "", "-"
        // or "40000", throws and is ignored, so the window keeps the last valid value. For
        // example, deleting "12" one character at a time sends 1, and then the empty field leaves
        // 1 in place.
        try {
          GeoEditorWindow.getInstance().setHeight(Short.parseShort(heightField.getText()));
        } catch (Exception ex) {
        }
      }

      public void insertUpdate(DocumentEvent e) {
        try {
          GeoEditorWindow.getInstance().setHeight(Short.parseShort(heightField.getText()));
        } catch (Exception ex) {
        }
      }
    });

    JCheckBox blockTypeChangeActive = new JCheckBox("enable");
    blockTypeChangeActive.setSelected(false);

    blockTypeChangeActive.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        GeoEditorWindow.getInstance().setEditBlockType(((JCheckBox)e.getSource()).isSelected());
      }

    });

    // Grouping makes the three block types mutually exclusive.
    ButtonGroup g = new ButtonGroup();

    JRadioButton bFlat = new JRadioButton("Flat");
    JRadioButton bComplex = new JRadioButton("Complex");
    JRadioButton bMultilevel = new JRadioButton("Multilevel");

    bFlat.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        GeoEditorWindow.getInstance().setCurrentBlockType(BlockType.FLAT);
      }
    });

    bComplex.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        GeoEditorWindow.getInstance().setCurrentBlockType(BlockType.COMPLEX);
      }
    });

    bMultilevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        GeoEditorWindow.getInstance().setCurrentBlockType(BlockType.MULTILEVEL);
      }
    });

    // setSelected fires no ActionEvent, so the window is not told FLAT until a radio button is
    // actually clicked.
    bFlat.setSelected(true);

    g.add(bFlat);
    g.add(bComplex);
    g.add(bMultilevel);

    // Left-aligned flow puts the direction buttons, the action column and the edit column side by
    // side in the order they are added.
    this.setLayout(new FlowLayout(FlowLayout.LEFT));

    this.add(nsweButtons);

    JPanel heightPanel = new JPanel();
    heightPanel.setLayout(new BorderLayout());
    heightPanel.setBorder(BorderFactory.createTitledBorder("Height"));
    heightPanel.add(heightActive, BorderLayout.NORTH);
    heightPanel.add(heightField, BorderLayout.SOUTH);

    JPanel blockTypePanel = new JPanel();
    // Four rows: the enable box above the three type choices.
    blockTypePanel.setLayout(new GridLayout(4,1));
    blockTypePanel.setBorder(BorderFactory.createTitledBorder("BlockType"));

    blockTypePanel.add(blockTypeChangeActive);
    blockTypePanel.add(bFlat);
    blockTypePanel.add(bComplex);
    blockTypePanel.add(bMultilevel);

    JPanel htEditP = new JPanel();
    htEditP.setLayout(new BorderLayout());
    htEditP.add(heightPanel, BorderLayout.NORTH);
    htEditP.add(blockTypePanel, BorderLayout.CENTER);

    JPanel buttonsP = new JPanel();
    // One row each for the fix, colour-mode and minimap-refresh controls.
    buttonsP.setLayout(new GridLayout(3,1));

    buttonsP.add(bCheckBlockTypes);
    buttonsP.add(bWeirdColorsMode);
    buttonsP.add(bRefreshMiniMap);

    add(buttonsP);
    add(htEditP);
  }

  public NsweButtons getNSWEButtons() { return nsweButtons; }

}
