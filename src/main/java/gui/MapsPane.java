/*
 * Singleton panel showing a rendered image of one geodata layer, with a layer list on the right
 * and size and refresh buttons below. The fields layer and mapSize are shared by all listeners, so
 * each ImageFactory request uses the latest layer and size. Size and layer changes pass false to
 * requestImage, while refresh passes true. Clicking the image maps the click back to a cell index
 * in GeoEditorWindow's blocks list and scrolls to it.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import utils.ImageFactory;

/**
 * panel do wyswieltania mapy
 *
 */
public class MapsPane extends JPanel {
    private static MapsPane _instance;
    /**
     * jRadioButton do zmiany rozmiarow zdjecia
     *
     */
    class SizeButton extends JRadioButton {

	int v;

	public SizeButton (int v) {
	    super (v+"");
	    this.v = v;
	    this.addActionListener (new ActionListener () {

		public void actionPerformed(ActionEvent e) {
		    mapSize = SizeButton.this.v;
		    image = ImageFactory.getInstance().requestImage((byte)layer , mapSize, false);
		    MapsPane.this.repaint();
	    }});

	}

    }

    public static MapsPane getInstance() {
	if (_instance == null)
	    _instance = new MapsPane();
	return _instance;
    }


    private BufferedImage image = null;
    private LayersList layersListItems = new LayersList();
    private JList layersList = new JList(layersListItems);

    private JPanel img = new JPanel() {
	public void paintComponent(Graphics g) {
	    // Nothing is painted, not even the background, until an image has been obtained.
	    if (image == null)
		return;
	    super.paintComponent(g);
	    g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), this);
	}
    };

    private int mapSize = 2048;
    private int layer = 0;

    private MapsPane() {
	this.setLayout(new BorderLayout() );
	// The canvas keeps its 2048 size whatever image size is chosen, so the scroll area stays the
	// same.
	img.setPreferredSize(new Dimension(2048, 2048));
	img.addMouseListener(new MouseAdapter () {
	    public void mousePressed(MouseEvent e) {
		// Clicks beyond a smaller image's edge are ignored.
		if (image == null || e.getX() >= image.getWidth() || e.getY() >= image.getHeight())
		    return;
		// Scale maps image pixels onto the 2048-cell grid; e.g. on a 1024-wide image, a click at
		// (10, 5) gives scale 2, cell (20, 10), index 10 * 2048 + 20 = 20500.
		float scale = 2048.0F / image.getWidth();

		int x = (int) (e.getX() * scale);
		int y = (int) (e.getY() * scale);

		// Row-major index, matching GuiRegion's layout.
		y = y * 2048;
		GeoEditorWindow.getInstance().blocks.setSelectedIndex(y+x);
		GeoEditorWindow.getInstance().blocks.scrollRectToVisible(
		    GeoEditorWindow.getInstance().blocks.getCellBounds(y+x, y+x));
	}
	});

	// Selecting before adding the listener means construction does not request an image.
	layersList.setSelectedIndex(0);
	layersList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent ev) {
		layer = ((JList)ev.getSource()).getSelectedIndex();
		image = ImageFactory.getInstance().requestImage(((byte)layer), mapSize, false);
		repaint();
	    }
	});

	JScrollPane jsp = new JScrollPane (layersList);
	jsp.setHorizontalScrollBarPolicy (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	jsp.setPreferredSize(new Dimension (50, 500));
	this.add (jsp, BorderLayout.EAST);

	JScrollPane jsm = new JScrollPane (img);
	jsm.setPreferredSize(new Dimension (900, 770));
	this.add (jsm, BorderLayout.CENTER);


	ButtonGroup g = new ButtonGroup();


	JRadioButton b1 = new SizeButton(768);
	JRadioButton b2 = new SizeButton(1024);
	JRadioButton b3 = new SizeButton(1280);
	JRadioButton b4 = new SizeButton(1536);
	JRadioButton b5 = new SizeButton(1792);
	JRadioButton b6 = new SizeButton(2048);
	JButton bUpdate = new JButton ("refresh");

	bUpdate.setToolTipText ("Re-generate image of current layer");

	bUpdate.addActionListener(new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		    image = ImageFactory.getInstance().requestImage((byte)layer , mapSize, true);
		    repaint();
	    }});


	// Preselects 2048 to match the initial mapSize.
	b6.setSelected(true);
	g.add(b1);
	g.add(b2);
	g.add(b3);
	g.add(b4);
	g.add(b5);
	g.add(b6);

	JPanel pButtons = new JPanel();
	pButtons.setLayout (new FlowLayout(FlowLayout.LEFT));
	pButtons.add (b1);
	pButtons.add (b2);
	pButtons.add (b3);
	pButtons.add (b4);
	pButtons.add (b5);
	pButtons.add (b6);
	pButtons.add (bUpdate);
	pButtons.setPreferredSize (new Dimension(960, 30));
	this.add(pButtons, BorderLayout.SOUTH);
    }

    public void changeList (byte num) {
	layersListItems.changeList(num);
    }


    /**
     * Loads layer 0 at the current size without forcing regeneration, and does not repaint.
     */
    public void init () {
	image = ImageFactory.getInstance().requestImage((byte)0, mapSize, false);
    }




}
