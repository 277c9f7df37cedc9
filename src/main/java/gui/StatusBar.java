/*
 * Singleton status panel showing block, cell, height-range and world coordinates, a go-to form and
 * a heap readout. Setters write labels and cache some values that getters return: block x/y, cell
 * x/y and world z. The GO button converts typed world coordinates through Geodata into a row-major
 * index, then selects and scrolls to it in GeoEditorWindow's blocks list. A daemon thread
 * refreshes the memory label once a second.
 */
package gui;

import geodata.BlockType;
import geodata.Geodata;
import geodata.NSWE;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * klasa pokazuje status paska
 *
 */
public class StatusBar extends JPanel {
    /**
     * Created when the class loads, so the memory thread starts then too.
     */
    private static StatusBar _instance = new StatusBar ();
    public static StatusBar getInstance () {return _instance;}

    /**
     * Daemon thread, so it does not keep the JVM running after the window closes.
     */
    class StatusUpdate extends Thread {

	JLabel l;
	public StatusUpdate(JLabel d) {
	    this.setDaemon(true);
	    l = d;

	}

	public void run () {
	    while (true) {

		try {
		    // An interrupted sleep is ignored and the loop just continues.
		    TimeUnit.SECONDS.sleep(1);
		} catch (Exception ex) {}

		// Used heap is total minus free, truncated to whole MiB; e.g. 300 MiB total and 120.5 MiB
		// free show 179MB.
		int mem = (int) ( (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) /
				 (1024 * 1024));
		l.setText(mem + "MB");

	    }
	}
    }

    JLabel bx = new JLabel("0");
    JLabel by = new JLabel("0");
    JLabel cx = new JLabel("0");
    JLabel cy = new JLabel("0");
    JLabel wx = new JLabel("0");
    JLabel wy = new JLabel("0");
    JLabel wz = new JLabel("0");
    JLabel bt = new JLabel("   ");
    JLabel cnswe = new JLabel(" ");
    JLabel zmin = new JLabel("0");
    JLabel zmax = new JLabel("0");

    JLabel usedMemory = new JLabel ();
    /**
     * Last successfully parsed value of the matching text field.
     */
    int worldXGo = 0;
    int worldYGo = 0;
    /**
     * These caches hold -1 until the first setter call.
     */
    private short bxl = -1;
    private short byl = -1;
    private byte cxl = -1;
    private byte cyl = -1;
    private int czl = 0;

    private StatusBar() {
	StatusUpdate su = new StatusUpdate(usedMemory);
	su.start();

	final JTextField xGo = new JTextField ("0");
	final JTextField yGo = new JTextField ("0");
	JButton bGo = new JButton ("GO");
	xGo.setPreferredSize (new Dimension (50, 25) );
	yGo.setPreferredSize (new Dimension (50, 25) );
	// Every insert or removal re-parses the whole field text, so invalid or empty text keeps the
	// previous number; e.g. clearing the field leaves the last value. changedUpdate handles only
	// attribute changes and is left empty.
	xGo.getDocument().addDocumentListener(new DocumentListener () {
	    public void changedUpdate(DocumentEvent e) {}
	    public void removeUpdate(DocumentEvent e) {
		try {
		    worldXGo = Integer.parseInt(xGo.getText() );
		} catch (Exception ex) {}
	    }
	    public void insertUpdate(DocumentEvent e) {
		try {
		    worldXGo = Integer.parseInt(xGo.getText() );
		} catch (Exception ex) {}
	    }
	});

	yGo.getDocument().addDocumentListener(new DocumentListener () {
	   public void changedUpdate(DocumentEvent e) {}
	    public void removeUpdate(DocumentEvent e) {
		try {
		    worldYGo = Integer.parseInt(yGo.getText() );
		} catch (Exception ex) {}
	    }
	    public void insertUpdate(DocumentEvent e) {
		try {
		    worldYGo = Integer.parseInt(yGo.getText() );
		} catch (Exception ex) {}
	    }
	});
	bGo.addActionListener(new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		// Does nothing before any geodata is loaded.
		if (!Geodata.getInstance().isInitialized() )
		    return;
		// Both coordinates must lie inside the region before they are converted; otherwise an
		// error dialog is shown.
		if (Geodata.getInstance().xInsideRegion(worldXGo) &&
		    Geodata.getInstance().yInsideRegion(worldYGo) ) {
		    int x = Geodata.getInstance().getGeoX(worldXGo);
		    int y = Geodata.getInstance().getGeoY(worldYGo);
		    // Row-major index into the 2048-wide blocks list, as in GuiRegion.
		    y = y * 2048;
		    GeoEditorWindow.getInstance().blocks.setSelectedIndex(y + x);
		    GeoEditorWindow.getInstance().blocks.
			scrollRectToVisible(
			    GeoEditorWindow.getInstance().blocks.
			    getCellBounds(y + x, y + x));

		}
		else {
		    JOptionPane.showMessageDialog(GeoEditorWindow.getInstance(),
						  "Coords out of region !!.",
						  "close", JOptionPane.ERROR_MESSAGE);
		}
	    }});

	this.setBorder(BorderFactory.createLoweredBevelBorder() );
	JPanel blockInfo = new JPanel();
	JPanel cellInfo = new JPanel();
	JPanel z_diff = new JPanel();
	JPanel worldCoords = new JPanel();
	JPanel navigation = new JPanel();

	blockInfo.setLayout(new FlowLayout(FlowLayout.LEFT));
	cellInfo.setLayout(new FlowLayout(FlowLayout.LEFT));
	z_diff.setLayout(new FlowLayout(FlowLayout.LEFT));
	worldCoords.setLayout(new FlowLayout(FlowLayout.LEFT));
	navigation.setLayout(new FlowLayout(FlowLayout.LEFT));
	// Sub-panels flow left to right in the order they are added below.
	this.setLayout(new FlowLayout(FlowLayout.LEFT));
	blockInfo.setBorder(BorderFactory.createTitledBorder("Block Info"));

	blockInfo.add(new JLabel("x: "));
	bx.setPreferredSize(new Dimension(25, 10));
	blockInfo.add(bx);
	blockInfo.add(new JLabel(" y: "));
	by.setPreferredSize(new Dimension(25, 10));
	blockInfo.add(by);
	bt.setBorder(BorderFactory.createRaisedBevelBorder());
	bt.setBackground(Color.RED);
	bt.setToolTipText("<html>Shows type of selected block.<br>" +
			  " <UL> <LI> <b>M</b> - Multilevel" +
			  "<LI> <b>C</b> - Complex <LI> <b>F</b> - Flat</UL>");
	blockInfo.setPreferredSize(new Dimension(140, 60));
	blockInfo.add(bt);

	cellInfo.setBorder(BorderFactory.createTitledBorder("Cell info"));
	cellInfo.add(new JLabel(" x: "));
	cellInfo.add(cx);
	cellInfo.add(new JLabel(" y: "));
	cellInfo.add(cy);
	cellInfo.add(cnswe);
	cellInfo.setPreferredSize(new Dimension(130, 60));

	z_diff.setBorder( (BorderFactory.createTitledBorder("z diff")));
	z_diff.add(new JLabel(" min: "));
	z_diff.add(zmin);
	z_diff.add(new JLabel(" max: "));
	z_diff.add(zmax);
	z_diff.setPreferredSize(new Dimension(190, 60));

	worldCoords.setBorder(BorderFactory.createTitledBorder("world coords"));
	worldCoords.add(new JLabel(" x: "));
	worldCoords.add(wx);
	worldCoords.add(new JLabel(" y: "));
	worldCoords.add(wy);
	worldCoords.add(new JLabel(" z: "));
	worldCoords.add(wz);
	worldCoords.setPreferredSize(new Dimension(210, 60));

	navigation.setBorder(BorderFactory.createTitledBorder("xyGO"));
	navigation.add(new JLabel (" x:"));
	navigation.add (xGo);
	navigation.add(new JLabel (" y: "));
	navigation.add (yGo);
	navigation.add (bGo);
	navigation.setPreferredSize(new Dimension(220, 60));

	this.add(blockInfo);
	this.add(cellInfo);
	this.add(z_diff);
	this.add(worldCoords);
	this.add (navigation);
	JPanel memP = new JPanel ();
	memP.setLayout (new GridLayout (2, 1));
	memP.add(usedMemory);
	JButton bGC = new JButton ();
	bGC.setIcon (new ImageIcon ("./ikony/bin.gif"));
	bGC.setPreferredSize (new Dimension (15, 20));
	bGC.setToolTipText ("<html>Run <i>garbage collector</i> by clicking that button.");
	bGC.addActionListener(new ActionListener () {
	    public void actionPerformed (ActionEvent e) {System.gc();}});
	memP.add (bGC);


	this.add (memP);


    }

    /**
     * The label shows the full int, but the cached copy is cast to short, so values outside the
     * short range wrap.
     */
    public void setBlockX(int i) {
	bx.setText(i + "");
	bxl = (short) i;
    }

    public short getBlockX() {
	return bxl;
    }


    public void setBlockY(int i) {
	by.setText(i + "");
	byl = (short) i;
    }

    public short getBlockY() {
	return byl;
    }

    /**
     * Shows only the type name's first letter, e.g. FLAT gives " F ", matching the tooltip's
     * legend.
     */
    public void setBlockType(BlockType t) {
	bt.setText(" " + t.toString().substring(0, 1) + " ");
    }

    /**
     * The cached copy is cast to byte, so values outside -128..127 wrap.
     */
    public void setCellX(int i) {
	cx.setText(i + "");
	cxl = (byte) i;
    }

    public byte getCellx() {
	return cxl;
    }


    public void setCellY(int i) {
	cy.setText(i + "");
	cyl = (byte) i;
    }

     public byte getCelly() {
	return cyl;
    }

    public void setCellNSWE(NSWE v) {
	cnswe.setText(v.toString());
    }

    public void setZmin(int i) {
	zmin.setText(i + "");
    }

    public void setZmax(int i) {
	zmax.setText(i + "");
    }


    public void setWorldX(int i) {
	wx.setText(i + "");
    }

    public void setWorldY(int i) {
	wy.setText(i + "");
    }

    /**
     * Cached for getCellz, which returns this world z value.
     */
    public void setWorldZ(int i) {
	wz.setText(i + "");
	czl = i;
    }

    public int getCellz() {
	return czl;
    }

}
