/*
 * main editor frame, built once and made visible by the first getInstance call: a 2048 by 2048
 * grid of the loaded region's cells, a layers list, a minimap, tool tabs and a status bar.
 * Selecting a grid cell runs showCell, which fills the StatusBar for that cell on the current
 * layer. Clicking a cell runs editCell, which applies the height, block type and NSWE settings
 * held in fields fed by the public setters and by EditPane's NSWE buttons. Open and New region set
 * the region through Geodata, then regionLoaded resets the selections and refreshes the grid,
 * layer lists, colours, minimap, maps pane and region map. The current layer is the selected row
 * of the layers list, or 0 when none is selected, and it sets the colour range in Palette.
 */
package gui;

import elritec.GameServerThread;

import geodata.BlockType;
import geodata.GeoCell;
import geodata.GeoRegion;
import geodata.Geodata;

import gui.editorpanes.BugsPane;
import gui.editorpanes.EditPane;
import gui.editorpanes.NsweButtons;
import gui.pathnode.PathnodePane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import utils.ExtensionUtils;
import utils.ImageFactory;
import utils.Palette;

/**
 * glowne okno edytora: siatka komorek, warstwy, minimapa i panele
 *
 */
public class GeoEditorWindow extends JFrame {
    private static GeoEditorWindow _instance;

    /**
     * the first call builds the frame and shows it; later calls return that same frame.
     */
    public static GeoEditorWindow getInstance() {
	if (_instance == null) {
	    _instance = new GeoEditorWindow();
	    _instance.setVisible(true);
	}
	return _instance;
    }

    /**
     * region is the list model behind the grid and layersItems the model behind the layers list,
     * so refreshing a view means changing its model and repainting.
     */
    private GuiRegion region = new GuiRegion();
    public JList blocks = new JList(region);
    private LayersList layersItems = new LayersList();
    JList layers = new JList(layersItems);
    JLabel miniMap = new JLabel();
    RegionMap regionMap = new RegionMap();

    /**
     * edit settings read by editCell on every click; height is also the z where a newly added
     * layer's range starts.
     */
    private boolean editHeight = false;
    private short height = 0;
    private boolean editBlockType = false;
    private BlockType currentBlockType = BlockType.FLAT;

    private GeoEditorWindow() {
	super("GeoEditor");
	setDefaultCloseOperation(EXIT_ON_CLOSE);

	blocks.setCellRenderer(new CellRenderer());
	blocks.setFixedCellWidth(16);
	blocks.setFixedCellHeight(16);
	// with HORIZONTAL_WRAP and 2048 visible rows, the 2048*2048 cells fill rows of 2048, so index
	// = y * 2048 + x, e.g. index 6171 is x 27, y 3.
	blocks.setLayoutOrientation(JList.HORIZONTAL_WRAP);
	blocks.setVisibleRowCount(2048);
	blocks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	blocks.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		showCell();
	    }
	});
	blocks.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		// locationToIndex gives -1 when no cell is under the point, and then nothing is edited;
		// the click also selects the cell, so showCell runs as well.
		int index = blocks.locationToIndex(e.getPoint());
		if (index >= 0)
		    editCell(index);
	    }
	});

	layers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	layers.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// skips adjusting events and the cleared selection, which regionLoaded and Remove last
		// layer produce, since showLayer is called there directly.
		if (!e.getValueIsAdjusting() && layers.getSelectedIndex() >= 0)
		    showLayer();
	    }
	});

	JScrollPane jsl = new JScrollPane(layers);
	jsl.setPreferredSize(new Dimension(60, 200));
	miniMap.setPreferredSize(new Dimension(256, 256));
	JPanel side = new JPanel(new BorderLayout());
	side.add(jsl, BorderLayout.NORTH);
	side.add(miniMap, BorderLayout.SOUTH);

	// the tabs hold the panes' single instances, so code reaching them through getInstance works
	// on the shown panes.
	JTabbedPane tools = new JTabbedPane();
	tools.addTab("Edit", EditPane.getInstance());
	tools.addTab("Bugs", BugsPane.getInstance());
	tools.addTab("Pathnode", PathnodePane.getInstance());
	tools.addTab("Maps", MapsPane.getInstance());
	tools.addTab("Region map", new JScrollPane(regionMap));

	JScrollPane jsb = new JScrollPane(blocks);
	JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jsb, tools);
	split.setDividerLocation(440);

	getContentPane().add(split, BorderLayout.CENTER);
	getContentPane().add(side, BorderLayout.EAST);
	getContentPane().add(StatusBar.getInstance(), BorderLayout.SOUTH);
	setJMenuBar(createMenu());
	setSize(1280, 960);
    }

    private JMenuBar createMenu() {
	JMenu file = new JMenu("File");
	file.add(new JMenuItem("Open...")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		JFileChooser c = new JFileChooser();
		c.setCurrentDirectory(new File("."));
		// on a failed load the error is shown and the return skips regionLoaded, so the views keep
		// the region that was shown before.
		if (c.showOpenDialog(GeoEditorWindow.this) != JFileChooser.APPROVE_OPTION)
		    return;
		try {
		    Geodata.getInstance().setFile(c.getSelectedFile());
		} catch (RuntimeException ex) {
		    error(ex);
		    return;
		}
		regionLoaded();
	    }});
	file.add(new JMenuItem("New region...")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		String rx = JOptionPane.showInputDialog(GeoEditorWindow.this, "Region x:");
		// cancelling the x dialog skips the y dialog; cancelling either one leaves the current
		// region.
		String ry = rx == null ? null : JOptionPane.showInputDialog(GeoEditorWindow.this, "Region y:");
		if (ry == null)
		    return;
		Geodata.getInstance().createEmptyMap(Byte.parseByte(rx.trim()), Byte.parseByte(ry.trim()));
		regionLoaded();
	    }});
	file.add(new JMenuItem("Save as...")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		GeoRegion gr = Geodata.getInstance().getRegion();
		JFileChooser c = new JFileChooser();
		c.setCurrentDirectory(new File("."));
		// with no region loaded no dialog opens; a name ending in .l2j, in any letter case, is
		// saved in the l2j format, any other name in the other one.
		if (gr == null || c.showSaveDialog(GeoEditorWindow.this) != JFileChooser.APPROVE_OPTION)
		    return;
		try {
		    gr.SaveRegion(c.getSelectedFile(), ExtensionUtils.isL2j(c.getSelectedFile()));
		} catch (RuntimeException ex) {
		    error(ex);
		}
	    }});
	final JMenuItem listen = file.add(new JMenuItem("Listen for game server"));
	listen.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// the menu item is disabled after one use, so only one listener is started from it.
		new GameServerThread();
		listen.setEnabled(false);
	    }});
	file.add(new JMenuItem("Exit")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		System.exit(0);
	    }});

	JMenu layersMenu = new JMenu("Layers");
	layersMenu.add(new JMenuItem("Add layer")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		GeoRegion gr = Geodata.getInstance().getRegion();
		if (gr == null)
		    return;
		gr.addNewLayer();
		// the new layer is the last one; layer 0 keeps its range, any later layer starts at the
		// edit height.
		byte l = (byte) (gr.getNumberOfLayers() - 1);
		// the new layer's z range starts at the edit height, where NSWE edits put its cells
		if (l > 0)
		    gr.setZMinMax(l, height);
		changeLayers();
	    }});
	layersMenu.add(new JMenuItem("Remove last layer")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		GeoRegion gr = Geodata.getInstance().getRegion();
		// a region keeps at least one layer, so layer 0 is never removed.
		if (gr == null || gr.getNumberOfLayers() < 2)
		    return;
		gr.removeLastLayer((byte) (gr.getNumberOfLayers() - 1));
		// if the removed layer was the selected one, clearing the selection drops getCurrentLayer
		// back to 0 before the lists shrink and showLayer reads that layer's range.
		if (getCurrentLayer() >= gr.getNumberOfLayers())
		    layers.clearSelection();
		changeLayers();
		showLayer();
	    }});
	layersMenu.add(new JMenuItem("Check layers order")).addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// the count comes from Geodata.checkLayersSort, e.g. 64 when a whole block has its layers
		// out of order.
		JOptionPane.showMessageDialog(GeoEditorWindow.this,
					      "Wrong layers order in " + Geodata.getInstance().checkLayersSort() + " cell(s)",
					      "close", JOptionPane.INFORMATION_MESSAGE);
	    }});

	JMenuBar bar = new JMenuBar();
	bar.add(file);
	bar.add(layersMenu);
	return bar;
    }

    private void error(RuntimeException ex) {
	JOptionPane.showMessageDialog(this, ex.getMessage(), "Error.", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * only called after the region was set, so gr is not null; clearing the grid selection first
     * makes the showCell at the end of showLayer return early.
     */
    private void regionLoaded() {
	GeoRegion gr = Geodata.getInstance().getRegion();
	layers.clearSelection();
	blocks.clearSelection();
	region.changeRegion();
	changeLayers();
	showLayer();
	MapsPane.getInstance().init();
	regionMap.setRegion(gr.getX(), gr.getY());
	setTitle("GeoEditor " + gr.getX() + "_" + gr.getY());
    }

    private void changeLayers() {
	// the layers list and the maps pane list always get the same layer count.
	byte n = Geodata.getInstance().getRegion().getNumberOfLayers();
	layersItems.changeList(n);
	MapsPane.getInstance().changeList(n);
    }

    private void showLayer() {
	GeoRegion gr = Geodata.getInstance().getRegion();
	// colours spread over the current layer's z range, so heights outside it share the end
	// colours.
	Palette.setV(gr.getZMin(getCurrentLayer()), gr.getZMax(getCurrentLayer()));
	blocks.repaint();
	updateMiniMap();
	showCell();
    }

    private void showCell() {
	int index = blocks.getSelectedIndex();
	if (index < 0)
	    return;
	// e.g. index 55315 is x 19, y 27: block 2, 3 and cell 3, 3, as 8 cells make one block side.
	int x = index % 2048;
	int y = index / 2048;
	byte l = getCurrentLayer();
	GeoRegion gr = Geodata.getInstance().getRegion();
	GeoCell cell = gr.getCellAt(x, y);
	StatusBar sb = StatusBar.getInstance();
	sb.setBlockX(x / 8);
	sb.setBlockY(y / 8);
	sb.setBlockType(gr.getBlockTypeAt((short) (x / 8), (short) (y / 8)));
	sb.setCellX(x % 8);
	sb.setCellY(y % 8);
	sb.setCellNSWE(cell.getNSWE(l));
	// world coordinates come from Geodata using the block and the cell inside it.
	sb.setWorldX(Geodata.getInstance().getWorldCoordX(x / 8, x % 8));
	sb.setWorldY(Geodata.getInstance().getWorldCoordY(y / 8, y % 8));
	sb.setWorldZ(cell.getZ(l));
	sb.setZmin(gr.getZMin(l));
	sb.setZmax(gr.getZMax(l));
    }

    // applies what EditPane has enabled to the clicked cell
    private void editCell(int index) {
	GeoRegion gr = Geodata.getInstance().getRegion();
	int x = index % 2048;
	int y = index / 2048;
	byte l = getCurrentLayer();
	// the cell is looked up again after this, so the NSWE and height edits go to the cell of the
	// changed block.
	if (editBlockType)
	    gr.getCellAt(x, y).getBlock().changeType(currentBlockType, height);
	GeoCell cell = gr.getCellAt(x, y);
	NsweButtons nb = EditPane.getInstance().getNSWEButtons();
	// a multilevel cell without that layer gets one at the edit height
	if (nb.isActive() && cell.setNSWE(nb.getNSWE(), l) > 0)
	    cell.setNSWE(nb.getNSWE(), height, true);
	// only a layer the cell has gets the new height.
	if (editHeight && cell.exists(l))
	    cell.setZ(l, height);
	// setZMinMax returning true means the layer's range changed, so the palette is reset to it;
	// e.g. a height of 1200 on a layer whose max was 992 makes the max 1200.
	if (cell.exists(l) && gr.setZMinMax(l, cell.getZ(l)))
	    Palette.setV(gr.getZMin(l), gr.getZMax(l));
	blocks.repaint();
	showCell();
    }

    public byte getCurrentLayer() {
	// no selection gives -1, which is shown as layer 0.
	return (byte) Math.max(0, layers.getSelectedIndex());
    }

    public void updateMiniMap() {
	// a null image leaves the previous minimap in place.
	BufferedImage img = ImageFactory.getInstance().requestImage(getCurrentLayer(), 256, true);
	if (img != null)
	    miniMap.setIcon(new ImageIcon(img));
    }

    public void setEditHeight(boolean b) {
	editHeight = b;
    }

    public void setHeight(short h) {
	height = h;
    }

    public void setEditBlockType(boolean b) {
	editBlockType = b;
    }

    public void setCurrentBlockType(BlockType t) {
	currentBlockType = t;
    }
}
