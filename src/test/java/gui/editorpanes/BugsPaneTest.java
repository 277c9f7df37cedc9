/*
 * Drives the bugs pane through the window in two ordered tests that share one window and the
 * loaded bug list. The first loads a bug file with no geodata and checks the refusals. The second
 * opens region 20_20, then goes to, adds, deletes and saves bugs. Presses are queued, so the
 * dialog each one opens is answered by answer or choose while the test thread waits.
 */
package gui.editorpanes;

import static gui.Gui.answer;
import static gui.Gui.choose;
import static gui.Gui.dialog;
import static gui.Gui.edt;
import static gui.Gui.find;
import static gui.Gui.press;
import static org.junit.jupiter.api.Assertions.assertEquals;

import geodata.RegionFile;

import gui.GeoEditorWindow;
import gui.Gui;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BugsPaneTest {

  @TempDir
  static File dir;
  static GeoEditorWindow window;
  static JList regions;
  static JList bugs;
  static JTextPane info;

  @BeforeAll
  static void start() throws Exception {
    window = Gui.start();
    // findAll walks the pane depth first, so the region list comes before the bug list.
    List<JList> lists = Gui.findAll(BugsPane.getInstance(), JList.class, null);
    regions = lists.get(0);
    bugs = lists.get(1);
    info = find(BugsPane.getInstance(), JTextPane.class, null);
  }

  static AbstractButton button(String text) {
    return find(BugsPane.getInstance(), JButton.class, text);
  }

  @Test
  @Order(1)
  void bugsLoadWithoutGeodataButGoAndAddRefuse() throws Exception {
    File f = new File(dir, "bugs.txt");
    // Each line gives region, block and cell coordinate pairs, then height and text. The comment
    // and blank lines are not counted, which leaves 3 bugs in two regions.
    Files.writeString(f.toPath(), "# //geo_bug\n20;20;2;3;1;2;800;wall missing\n20;20;100;100;0;0;992;hole\n"
                      + "\n21;20;1;1;0;0;0;elsewhere\n");
    press(button("load"));
    choose(f);
    assertEquals("Read 3 bugs in 2 regions.", answer(null));
    edt(() -> regions.setSelectedIndex(0));
    assertEquals("[20,20]", regions.getSelectedValue().toString());
    assertEquals(2, bugs.getModel().getSize());
    assertEquals("wall missing", info.getText());
    press(button("GO!"));
    assertEquals("You have to load geo file before using this option.", answer(null));
    press(button("add"));
    assertEquals("Geodata not loaded. Can't add bug.", answer(null));
  }

  @Test
  @Order(2)
  void bugsGoAddDeleteAndSaveOnTheLoadedRegion() throws Exception {
    Gui.open(RegionFile.l2j(dir, 20, 20, (short)1000, Map.of()));
    press(button("add"));
    assertEquals("You have to select cell to add bug.", answer(null));
    edt(() -> regions.setSelectedIndex(1));
    press(button("GO!"));
    assertEquals("Selected bug doesn't lay on current region", answer(null));

    edt(() -> {
      regions.setSelectedIndex(0);
      bugs.setSelectedIndex(1);
      button("GO!").doClick();
    });
    assertEquals("hole", info.getText());
    // Block selections are cell y * 2048 + cell x, each cell coordinate being block * 8 + cell.
    // The bug "hole" lies at block (100,100), cell (0,0), so both are 800.
    assertEquals(800 * 2048 + 800, window.blocks.getSelectedIndex());

    // Selects block (2,3), cell (5,6): row 3*8+6 = 30, column 2*8+5 = 21.
    edt(() -> window.blocks.setSelectedIndex((3 * 8 + 6) * 2048 + 2 * 8 + 5));
    press(button("add"));
    JDialog d = dialog();
    edt(() -> {
      find(d, JTextPane.class, null).setText("new bug");
      find(d, JButton.class, "Add").doClick();
    });
    assertEquals(3, bugs.getModel().getSize());
    assertEquals("[2,3][5,6](992)", bugs.getModel().getElementAt(2));

    // Deletes the selected bug, "hole", leaving the first bug and the added one, as the saved file
    // shows.
    edt(() -> button("del").doClick());
    assertEquals(2, bugs.getModel().getSize());

    File saved = new File(dir, "saved.txt");
    press(button("save"));
    choose(saved);
    // Waits for the queued save to finish before the file is read.
    edt(() -> {});
    assertEquals(List.of("20;20;2;3;1;2;800;wall missing", "20;20;2;3;5;6;992;new bug", "21;20;1;1;0;0;0;elsewhere"),
                 Files.readAllLines(saved.toPath()));
    press(button("save"));
    // The missing directory none makes this save fail.
    choose(new File(dir, "none/saved.txt"));
    assertEquals("Can't save saved.txt", answer(null));
  }
}
