/*
 * GUI tests driving the single GeoEditorWindow through the Gui helpers, which act on the event
 * thread and answer its dialogs. The region file is written once, and each test reopens it, so
 * edits made by one test do not reach the next. The tests check the grid, layers, status bar,
 * palette, minimap, panes and saved files after menu and mouse actions.
 */
package gui;

import static gui.Gui.answer;
import static gui.Gui.choose;
import static gui.Gui.clickCell;
import static gui.Gui.edt;
import static gui.Gui.find;
import static gui.Gui.menuItem;
import static gui.Gui.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geodata.BlockType;
import geodata.GeoRegion;
import geodata.Geodata;
import geodata.NSWE;
import geodata.RegionFile;

import gui.editorpanes.BugsPane;
import gui.editorpanes.EditPane;
import gui.pathnode.PathnodePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.Palette;

// each test opens the same region: flat ground at 992, a multilevel block (2,3) at 800 and 96 (NS),
// a complex block (5,5) at 304 (SWE), a multilevel block (7,7) with layers 96, 496, 304 out of order
class GeoEditorWindowTest {

    /**
     * static so that the region written once stays for every test.
     */
    @TempDir
    static File dir;
    static File region;
    static GeoEditorWindow window;
    static StatusBar sb = StatusBar.getInstance();

    @BeforeAll
    static void start() throws Exception {
	// map keys are bx * 256 + by: blocks 2, 3, then 5, 5, then 7, 7.
	region = RegionFile.l2j(dir, 20, 20, (short) 1000, Map.of(
	    2 * 256 + 3, RegionFile.block(RegionFile.cell(800, NSWE.NSWE), RegionFile.cell(96, NSWE.NS)),
	    5 * 256 + 5, RegionFile.block(RegionFile.cell(304, NSWE.SWE)),
	    7 * 256 + 7, RegionFile.block(RegionFile.cell(96, NSWE.NSWE), RegionFile.cell(496, NSWE.NSWE),
					  RegionFile.cell(304, NSWE.NSWE))));
	window = Gui.start();
    }

    @BeforeEach
    void open() throws Exception {
	// reopening the file undoes every edit of the previous test.
	Gui.open(region);
    }

    static GeoRegion gr() {
	return Geodata.getInstance().getRegion();
    }

    static int index(int x, int y) {
	// the same mapping the window uses, x = index % 2048 and y = index / 2048.
	return y * 2048 + x;
    }

    static AbstractButton enable(String panel) {
	// the "enable" checkbox inside the EditPane panel of the given name.
	return find(find(EditPane.getInstance(), JPanel.class, panel), JCheckBox.class, "enable");
    }

    static JTextField heightField() {
	return find(find(EditPane.getInstance(), JPanel.class, "Height"), JTextField.class, null);
    }

    static int miniMapPixel(int x, int y) {
	// colour without alpha from the minimap icon.
	return ((BufferedImage) ((ImageIcon) window.miniMap.getIcon()).getImage()).getRGB(x, y) & 0xffffff;
    }

    @Test
    void startShowsGridStatusBarLayersMiniMapPanesAndMemory() throws Exception {
	assertTrue(window.isShowing());
	for (Component c : new Component[] {window.blocks, sb, window.layers, window.miniMap, EditPane.getInstance(),
		BugsPane.getInstance(), PathnodePane.getInstance(), MapsPane.getInstance(), window.regionMap})
	    assertTrue(SwingUtilities.isDescendingFrom(c, window), c.getClass().getName());
	// waits up to 4 seconds for the memory label to be filled.
	for (int i = 0; i < 40 && !sb.usedMemory.getText().endsWith("MB"); i++)
	    Thread.sleep(100);
	assertTrue(sb.usedMemory.getText().matches("\\d+MB"));
    }

    @Test
    void openedRegionFillsGridLayersColoursAndRegionMap() throws Exception {
	assertEquals(2048 * 2048, window.blocks.getModel().getSize());
	// block 7, 7 has three layers, so both layer lists have 3 rows.
	assertEquals(3, window.layers.getModel().getSize());
	assertEquals(3, find(MapsPane.getInstance(), JList.class, null).getModel().getSize());
	// layer 0 ranges from 96 to 992, so 95 lies below it and is drawn black.
	assertEquals(Color.BLACK, Palette.getColor((short) 95));
	assertNotEquals(Color.BLACK, Palette.getColor((short) 96));
	// the 256-pixel minimap gives one pixel per block, so pixel 5, 5 is the complex block at 304
	// and pixel 100, 100 flat ground.
	assertNotEquals(miniMapPixel(100, 100), miniMapPixel(5, 5));
	BufferedImage map = new BufferedImage(890, 1310, BufferedImage.TYPE_INT_RGB);
	window.regionMap.paintComponent(map.getGraphics());
	assertEquals(0xff0000, map.getRGB(4 * 80 + 5 + 40, 10 * 80 + 1 + 40) & 0xffffff);
	assertNotEquals(0xff0000, map.getRGB(3 * 80 + 40, 10 * 80 + 40) & 0xffffff);
    }

    @Test
    void newRegionAsksForXAndY() throws Exception {
	press(menuItem("New region..."));
	assertEquals("Region x:", answer("21"));
	assertEquals("Region y:", answer("22"));
	// an empty task waits until the dialogs' answers have been handled.
	edt(() -> {});
	assertEquals(21, gr().getX());
	assertEquals(22, gr().getY());
	// a new region's cells have no layers, yet the grid still has every cell.
	assertEquals(0, gr().getCellAt(100, 100).getLayers());
	assertEquals(2048 * 2048, window.blocks.getModel().getSize());
    }

    @Test
    void regionSavedAsDatOrL2jOpensAgain() throws Exception {
	new File(dir, "out").mkdir();
	for (File f : new File[] {new File(dir, "saved.dat"), new File(dir, "out/20_20.l2j")}) {
	    Gui.open(region);
	    press(menuItem("Save as..."));
	    choose(f);
	    Gui.open(f);
	    assertEquals(20, gr().getX());
	    assertEquals(96, gr().getCellAt(2 * 8, 3 * 8).getZ((byte) 1));
	    assertEquals(NSWE.SWE, gr().getCellAt(5 * 8, 5 * 8).getNSWE((byte) 0));
	    assertEquals(BlockType.COMPLEX, gr().getBlockTypeAt((short) 5, (short) 5));
	    assertEquals(3, window.layers.getModel().getSize());
	}
	File cut = new File(dir, "20_21.l2j");
	// 1000 bytes is shorter than a region, so opening fails with a message and the Y of 20 shows
	// the previous region stayed.
	Files.write(cut.toPath(), new byte[1000]);
	press(menuItem("Open..."));
	choose(cut);
	assertEquals("Can't read 20_21.l2j", answer(null));
	assertEquals(20, gr().getY());
	press(menuItem("Save as..."));
	// saving into a missing directory fails with a message.
	choose(new File(dir, "none/20_20.l2j"));
	assertEquals("Can't save 20_20.l2j", answer(null));
    }

    @Test
    void selectedCellShowsInStatusBar() throws Exception {
	clickCell(window.blocks, index(2 * 8 + 3, 3 * 8 + 3));
	// cell 19, 27 is block 2, 3, cell 3, 3 of the multilevel block; layer 0 is 800 with NSWE, the
	// range 96 to 992.
	assertEquals(List.of("2", "3", " M ", "3", "3", "NSWE", "304", "65968", "800", "96", "992"),
		     edt(() -> List.of(sb.bx.getText(), sb.by.getText(), sb.bt.getText(), sb.cx.getText(),
				       sb.cy.getText(), sb.cnswe.getText(), sb.wx.getText(), sb.wy.getText(),
				       sb.wz.getText(), sb.zmin.getText(), sb.zmax.getText())));
    }

    @Test
    void chosenLayerShowsInGridStatusBarAndMiniMap() throws Exception {
	int i = index(2 * 8 + 3, 3 * 8 + 3);
	edt(() -> window.blocks.setSelectedIndex(i));
	// 1200 lies above layer 0's max of 992 and gets the same colour.
	assertEquals(Palette.getColor((short) 992), Palette.getColor((short) 1200));
	assertNotEquals(Palette.getColor((short) 496), Palette.getColor((short) 992));
	// layer 1 ranges up to 496 from block 7, 7, and the cell's second layer is 96 NS; flat cells
	// have no layer 1, so they are black on the minimap and in the grid.
	edt(() -> window.layers.setSelectedIndex(1));
	assertEquals(1, window.getCurrentLayer());
	assertEquals("96", sb.wz.getText());
	assertEquals("NS", sb.cnswe.getText());
	assertEquals("496", sb.zmax.getText());
	assertEquals(Palette.getColor((short) 496), Palette.getColor((short) 992));
	assertEquals(0, miniMapPixel(100, 100));
	assertNotEquals(0, miniMapPixel(2, 3));
	Component flat = window.blocks.getCellRenderer().getListCellRendererComponent(window.blocks,
	    gr().getCellAt(800, 800), index(800, 800), false, false);
	assertEquals(Color.BLACK, flat.getBackground());
    }

    @Test
    void goToWorldCoordsSelectsAndShowsTheCell() throws Exception {
	List<JTextField> xy = Gui.findAll(sb, JTextField.class, null);
	JButton bGo = find(sb, JButton.class, "GO");
	edt(() -> {
	    // world x 16000, y 89536 is cell 1000, 1500, which is selected and scrolled into view; x
	    // -1 lies outside the region.
	    xy.get(0).setText("16000");
	    xy.get(1).setText("89536");
	    bGo.doClick();
	});
	int i = index(1000, 1500);
	assertEquals(i, window.blocks.getSelectedIndex());
	assertTrue(edt(() -> window.blocks.getVisibleRect().contains(window.blocks.getCellBounds(i, i))));
	edt(() -> xy.get(0).setText("-1"));
	press(bGo);
	assertEquals("Coords out of region !!.", answer(null));
    }

    @Test
    void heightEditSetsClickedCellAndWidensTheColours() throws Exception {
	edt(() -> {
	    // height 1200 goes only to the clicked cell 41, 41; its neighbour keeps 304 and layer 0's
	    // max widens to 1200.
	    heightField().setText("1200");
	    enable("Height").doClick();
	});
	clickCell(window.blocks, index(5 * 8 + 1, 5 * 8 + 1));
	edt(() -> enable("Height").doClick());
	assertEquals(1200, gr().getCellAt(41, 41).getZ((byte) 0));
	assertEquals(304, gr().getCellAt(42, 41).getZ((byte) 0));
	assertEquals("1200", sb.zmax.getText());
	assertNotEquals(Palette.getColor((short) 992), Palette.getColor((short) 1200));
    }

    @Test
    void blockTypeEditChangesClickedBlockAndFixBlockTypesTurnsItBack() throws Exception {
	JPanel types = find(EditPane.getInstance(), JPanel.class, "BlockType");
	edt(() -> {
	    // the flat block 10, 10 turns complex with cells at the edit height 400, the complex block
	    // 5, 5 turns multilevel, and Fix block types turns that one block back.
	    heightField().setText("400");
	    enable("BlockType").doClick();
	    find(types, JRadioButton.class, "Complex").doClick();
	});
	clickCell(window.blocks, index(10 * 8, 10 * 8));
	edt(() -> find(types, JRadioButton.class, "Multilevel").doClick());
	clickCell(window.blocks, index(5 * 8, 5 * 8));
	edt(() -> enable("BlockType").doClick());
	assertEquals(BlockType.COMPLEX, gr().getBlockTypeAt((short) 10, (short) 10));
	assertEquals(400, gr().getCellAt(10 * 8 + 7, 10 * 8 + 7).getZ((byte) 0));
	assertEquals(BlockType.MULTILEVEL, gr().getBlockTypeAt((short) 5, (short) 5));
	press(find(EditPane.getInstance(), JButton.class, "Fix block types"));
	assertEquals("Changed blocktype for 1 block(s)", answer(null));
	assertEquals(BlockType.COMPLEX, gr().getBlockTypeAt((short) 5, (short) 5));
    }

    @Test
    void nsweEditSetsClickedCellAndAddsTheMissingLayer() throws Exception {
	JPanel nswe = EditPane.getInstance().getNSWEButtons();
	// run once to enable NSWE with N and W, and again to disable them.
	Runnable toggle = () -> {
	    enable("NSWE").doClick();
	    find(nswe, JToggleButton.class, "N").doClick();
	    find(nswe, JToggleButton.class, "W").doClick();
	};
	edt(() -> heightField().setText("640"));
	edt(toggle);
	clickCell(window.blocks, index(5 * 8, 5 * 8));
	edt(() -> window.layers.setSelectedIndex(2));
	// layer 2 is selected, which cell 16, 24 lacks, so it gains a third layer at the edit height
	// 640 with NW.
	clickCell(window.blocks, index(2 * 8, 3 * 8));
	edt(toggle);
	assertEquals(NSWE.NW, gr().getCellAt(5 * 8, 5 * 8).getNSWE((byte) 0));
	assertEquals(NSWE.SWE, gr().getCellAt(5 * 8 + 1, 5 * 8).getNSWE((byte) 0));
	assertEquals(3, gr().getCellAt(2 * 8, 3 * 8).getLayers());
	assertEquals(640, gr().getCellAt(2 * 8, 3 * 8).getZ((byte) 2));
	assertEquals(NSWE.NW, gr().getCellAt(2 * 8, 3 * 8).getNSWE((byte) 2));
	assertEquals("NW", sb.cnswe.getText());
    }

    @Test
    void weirdColoursSwitchThePalette() throws Exception {
	AbstractButton weird = find(EditPane.getInstance(), JCheckBox.class, "weirdColors");
	// switching on and off gives a different colour for 600, then the first one again.
	Color normal = Palette.getColor((short) 600);
	edt(() -> weird.doClick());
	Color weirdColour = Palette.getColor((short) 600);
	edt(() -> weird.doClick());
	assertNotEquals(normal, weirdColour);
	assertEquals(normal, Palette.getColor((short) 600));
    }

    @Test
    void refreshRegeneratesMiniMapFromEditedCells() throws Exception {
	int before = miniMapPixel(100, 100);
	// a direct cell edit leaves the minimap as it was until Refresh builds a new one.
	gr().getCellAt(800, 800).setZ((byte) 0, (short) 96);
	assertEquals(before, miniMapPixel(100, 100));
	edt(() -> find(EditPane.getInstance(), JButton.class, "Refresh").doClick());
	assertNotEquals(before, miniMapPixel(100, 100));
    }

    @Test
    void mapsPaneSizesRefreshesAndSelectsTheClickedCell() throws Exception {
	MapsPane maps = MapsPane.getInstance();
	JPanel img = (JPanel) ((JScrollPane) maps.getComponent(1)).getViewport().getView();
	// choosing 768 saves the image under this name in img, so deleting it first shows the file is
	// written again.
	File saved = new File("img/Img_[20_20]_L[0]_s[768].jpg");
	saved.delete();
	edt(() -> find(maps, JRadioButton.class, "768").doClick());
	assertEquals(768, ImageIO.read(saved).getWidth());
	gr().getCellAt(800, 800).setZ((byte) 0, (short) 96);
	BufferedImage shown = new BufferedImage(768, 768, BufferedImage.TYPE_INT_RGB);
	img.paint(shown.getGraphics());
	int before = shown.getRGB(300, 300);
	edt(() -> find(maps, JButton.class, "refresh").doClick());
	img.paint(shown.getGraphics());
	assertNotEquals(before, shown.getRGB(300, 300));
	// a click at 30, 15 on the 768-pixel image selects cell 30 * 2048 / 768 = 80, 15 * 2048 / 768
	// = 40.
	edt(() -> Gui.click(img, 30, 15));
	assertEquals(index(30 * 2048 / 768, 15 * 2048 / 768), window.blocks.getSelectedIndex());
	// below or right of the smaller image: nothing is selected
	edt(() -> {
	    Gui.click(img, 1000, 15);
	    Gui.click(img, 30, 1000);
	});
	assertEquals(index(30 * 2048 / 768, 15 * 2048 / 768), window.blocks.getSelectedIndex());
    }

    @Test
    void layersMenuChecksOrderAddsAndRemovesLayers() throws Exception {
	press(menuItem("Check layers order"));
	// all 64 cells of block 7, 7 hold layers 96, 496, 304 out of order.
	assertEquals("Wrong layers order in 64 cell(s)", answer(null));
	edt(() -> menuItem("Add layer").doClick());
	assertEquals(4, window.layers.getModel().getSize());
	edt(() -> window.layers.setSelectedIndex(3));
	assertEquals(3, window.getCurrentLayer());
	// removing layers 3 and 2, with 3 selected, leaves 2 layers everywhere and shows layer 0
	// again.
	edt(() -> menuItem("Remove last layer").doClick());
	edt(() -> menuItem("Remove last layer").doClick());
	assertEquals(2, window.layers.getModel().getSize());
	assertEquals(2, find(MapsPane.getInstance(), JList.class, null).getModel().getSize());
	assertEquals(2, gr().getCellAt(7 * 8, 7 * 8).getLayers());
	assertEquals(0, window.getCurrentLayer());
    }
}
