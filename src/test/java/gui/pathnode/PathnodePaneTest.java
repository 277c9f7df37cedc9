/*
 * Generates pathnodes for region 20_21 through the pathnode pane and decodes the .pn file written
 * into the working directory. The tests run in order and share the region kept by Geodata. The
 * first expects no geodata loaded, the second sets a region with three edited blocks and reads the
 * file byte by byte, and the third reuses that region with the file's path taken by a directory.
 */
package gui.pathnode;

import static geodata.RegionFile.block;
import static geodata.RegionFile.cell;
import static gui.Gui.answer;
import static gui.Gui.find;
import static gui.Gui.press;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geodata.Geodata;
import geodata.NSWE;
import geodata.RegionFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PathnodePaneTest {

  @TempDir
  static File dir;
  /**
   * Looked up once, when the class is initialised.
   */
  static AbstractButton generate = find(PathnodePane.getInstance(), JButton.class, "Generate pathnodes");

  @Test
  @Order(1)
  void refusesWithoutGeodata() throws Exception {
    press(generate);
    assertEquals("Geodata not loaded. Can't generate pathnodes.", answer(null));
  }

  // flat ground at 992; blocks (5,10) and (7,0) at 800 whose cells give no way north;
  // a multilevel block (9,9) at 992 and 496
  @Test
  @Order(2)
  void generatesANodeForEachLayerOfEachBlockIntoRxRyPn() throws Exception {
    // Map keys are block x * 256 + block y, matching height[x][y] below.
    Geodata.getInstance().setFile(RegionFile.l2j(dir, 20, 21, (short)1000, Map.of(
      5 * 256 + 10, block(cell(800, NSWE.SWE)),
      7 * 256, block(cell(800, NSWE.SWE)),
      9 * 256 + 9, block(cell(992, NSWE.NSWE), cell(496, NSWE.NSWE)))));
    File pn = new File("20_21.pn");
    // Deleted first, so the wait below only sees the newly written file.
    pn.delete();
    press(generate);
    assertTrue(answer(null).matches("Generated pathnodes for region 20_21 in \\d+ ms\\."));
    assertEquals(255, find(PathnodePane.getInstance(), JProgressBar.class, null).getValue());
    // There are 256*256 blocks of 11 bytes each (a count, a 2-byte height and 8 link bytes), plus
    // 10 bytes for the second layer of block (9,9).
    int size = 65536 * 11 + 10;
    // Waits at most 100 times 50 ms for the file to reach its full length.
    for (int i = 0; i < 100 && pn.length() < size; i++) {
      Thread.sleep(50);
    }

    // blocks row by row: node count, then height and links N, NE, E, SE, S, SW, W, NW of each node
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(pn.toPath()));
    assertEquals(size, b.limit());
    short[][] height = new short[256][256];
    byte[][][] links = new byte[256][256][8];
    for (int j = 0; j < 256; j++) {
      for (int i = 0; i < 256; i++) {
        byte nodes = b.get();
        assertEquals(i == 9 && j == 9 ? 2 : 1, nodes);
        height[i][j] = b.getShort();
        b.get(links[i][j]);
        if (nodes == 2) {
          // Second layer: its height is checked, then its 8 link bytes are skipped.
          assertEquals(496, b.getShort());
          b.position(b.position() + 8);
        }
      }
    }
    byte[] open = {1, 1, 1, 1, 1, 1, 1, 1};
    assertEquals(992, height[100][100]);
    assertArrayEquals(open, links[100][100]);
    assertEquals(992, height[9][9]);
    assertEquals(800, height[5][10]);
    assertArrayEquals(new byte[] {0, 0, 1, 1, 1, 1, 1, 0}, links[5][10]);
    // The north link of (5,11) into block (5,10) is closed, like that block's own north link. The
    // south link of (5,9) into it stays open.
    assertEquals(0, links[5][11][0]);
    assertEquals(1, links[5][9][4]);
    // the map edge: links out of the region are set open, walls or not
    assertArrayEquals(open, links[0][0]);
    assertEquals(1, links[7][0][0]);
    assertEquals(0, links[7][1][0]);
  }

  @Test
  @Order(3)
  void aPnFileThatCantBeWrittenIsReported() throws Exception {
    File pn = new File("20_21.pn");
    pn.delete();
    // A directory under the file's name makes writing fail. The generation message still shows
    // first, then the error.
    pn.mkdir();
    press(generate);
    String generated = answer(null);
    String error = answer(null);
    // The directory goes before the asserts, so a failing assert leaves nothing behind.
    pn.delete();
    assertTrue(generated.startsWith("Generated pathnodes for region 20_21"));
    assertEquals("Can't save 20_21.pn", error);
  }
}
