/*
 * Builds a block-level pathfinding graph for the loaded geodata region and writes it to a binary
 * file. generatePathNode makes one MultiNode for each block of a 256 by 256 grid, with one Node
 * per height layer of that block. For each node it tests the eight directions to the neighbouring
 * blocks by walking cell by cell through the region's per-cell movement flags. The grid lives in
 * _multinodes only between generation and saving: generatePathNode saves it to a file named after
 * the region coordinates and then frees it, so savePathNode needs a grid that was built and not
 * yet freed.
 */
package pathnode;

import geodata.GeoBlock;
import geodata.GeoCell;
import geodata.GeoRegion;
import geodata.Geodata;
import geodata.NSWE;

import gui.pathnode.PathnodePane;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class PathNodeMap
{
	/**
	 * Block grid indexed [x][y] in block units, each block spanning 8 by 8 cells; null until
	 * generatePathNode runs and null again after freeMem.
	 */
	MultiNode[][] _multinodes;
	public PathNodeMap()
	{
	}
	public void generatePathNode()
	{
		GeoRegion gr = Geodata.getInstance().getRegion();
		long start = System.currentTimeMillis();
		// j is the block row (y) and i the block column (x); the progress bar advances once per
		// finished row.
		_multinodes = new MultiNode[256][256];
		for(short j = 0; j < 256; j++)
		{
			for(short i = 0; i < 256; i++)
			{
				MultiNode mNode = new MultiNode();
				_multinodes[i][j] = mNode;
				GeoBlock gb = gr.getBlock(i,j);
				byte amountOfNodes = gb.getAmountOfNodes();
				// Nodes are created in layer order, so node k matches layer k, and getZ(k) below
				// reads that same layer in the start cell.
				for(byte k = 0; k < amountOfNodes; k++)
				{
					mNode.createNode(gb.getNodeHeight(k));
				}
				for(byte k = 0;k < mNode.getSize(); k++)
				{
					Node node = mNode.getNode(k);
					// for each direction, walk from this block's cell (3,3) towards the neighbour block's cell (3,3);
					// a link stores the neighbour's layer + 1, 0 means blocked
					if(j != 0)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						// The walk starts at layer k of cell (3,3). Each step replaces tz with the
						// nearest height in the next cell, so the walk follows whichever layer is
						// closest to the previous one, not a fixed layer index.
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.N); l++)
						{
							changePosition(l,Direction.N,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							// One cell lacking this direction's flag at the followed height blocks
							// the whole link; the break keeps the 0 from being overwritten.
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.N))
							{
								node.setN((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							// The stored layer is the one in the neighbour block's cell (3,3) that
							// matches the last height reached by the walk.
							byte l = gr.getCellAt(i*8 + 3, 8*(j-1) + 3).getLayerByZ(tz);
							node.setN((byte)(l+1));
						}
					}
					else
					{
						// A top-row block has no block above it, so N and both upper diagonals get
						// 1, the same value as a passable link to layer 0, with no walk.
						node.setN((byte)1);
						node.setNE((byte)1);
						node.setNW((byte)1);
					}
					if(j!=0 && i!=255)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.NE); l++)
						{
							changePosition(l,Direction.NE,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.NE))
							{
								node.setNE((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							byte l = gr.getCellAt((i+1)*8 + 3, 8*(j-1) + 3).getLayerByZ(tz);
							node.setNE((byte)(l+1));
						}
					}
					else
					{
						// Reached on the top row or the right column; NE may already have been set
						// to 1 by the N or E branch.
						node.setNE((byte)1);
					}
					if(i!=255)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.E); l++)
						{
							changePosition(l,Direction.E,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.E))
							{
								node.setE((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							byte l = gr.getCellAt((i+1)*8 + 3, 8*j + 3).getLayerByZ(tz);
							node.setE((byte)(l+1));
						}
					}
					else
					{
						node.setE((byte)1);
						node.setNE((byte)1);
						node.setSE((byte)1);
					}
					if(j!=255 && i!=255)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.SE); l++)
						{
							changePosition(l,Direction.SE,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.SE))
							{
								node.setSE((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							// The neighbour here is block (i+1, j+1), again read at its cell
							// (3,3).
							byte l = gr.getCellAt((i+1)*8 + 3, 8*(j+1) + 3).getLayerByZ(tz);
							node.setSE((byte)(l+1));
						}
					}
					else
					{
						node.setSE((byte)1);
					}
					if(j!=255)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.S); l++)
						{
							changePosition(l,Direction.S,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.S))
							{
								node.setS((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							byte l = gr.getCellAt(i*8 + 3, 8*(j+1) + 3).getLayerByZ(tz);
							node.setS((byte)(l+1));
						}
					}
					else
					{
						node.setS((byte)1);
						node.setSE((byte)1);
						node.setSW((byte)1);
					}
					if(i!=0 && j!=255)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.SW); l++)
						{
							changePosition(l,Direction.SW,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.SW))
							{
								node.setSW((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							byte l = gr.getCellAt((i-1)*8 + 3, 8*(j+1) + 3).getLayerByZ(tz);
							node.setSW((byte)(l+1));
						}
					}
					else
					{
						node.setSW((byte)1);
					}
					if(i!=0)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.W); l++)
						{
							changePosition(l,Direction.W,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.W))
							{
								node.setW((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							byte l = gr.getCellAt((i-1)*8 + 3, 8*j + 3).getLayerByZ(tz);
							node.setW((byte)(l+1));
						}
					}
					else
					{
						node.setW((byte)1);
						node.setNW((byte)1);
						node.setSW((byte)1);
					}
					if(i!=0 && j!=0)
					{
						Pair position = new Pair(i*8 + 3, 8*j + 3);
						short tz = gr.getCellAt(i*8 + 3, 8*j + 3).getZ(k);
						boolean linkExists = true;
						for(byte l = 0; l < getNumOfCells(Direction.NW); l++)
						{
							changePosition(l,Direction.NW,position);
							GeoCell cell = gr.getCellAt(position.getX(), position.getY());
							tz = gr.getCellAt(position.getX(), position.getY()).getHeightForNearestCell(tz);
							if(!cell.getNSWEforNearestCell(tz).contains(NSWE.NW))
							{
								node.setNW((byte)0);
								linkExists = false;
								break;
							}
						}
						if(linkExists)
						{
							byte l = gr.getCellAt((i-1)*8 + 3, 8*(j-1) + 3).getLayerByZ(tz);
							node.setNW((byte)(l+1));
						}
					}
					else
					{
						node.setNW((byte)1);
					}
				}
			}
			// Reported with the row index, from 0 to 255.
			PathnodePane.getInstance().setProgressBarValue(j);
		}
		System.out.println("Wygenerowano");
		PathnodePane.getInstance().generatedMsg(gr.getX(),gr.getY(),System.currentTimeMillis() - start);
		// The name is region x, an underscore, region y and ".pn"; a relative File resolves
		// against the working directory.
		savePathNode(new File(gr.getX() + "_" + gr.getY() + ".pn"));
		// After this _multinodes is null, so calling savePathNode again without regenerating
		// fails.
		freeMem();
	}
	/**
	 * Number of positions checked per walk, counting the start cell at step 0: 16 for straight
	 * directions, 24 for diagonals.
	 */
	private byte getNumOfCells(Direction dir)
	{
		switch (dir)
		{
			case N:case E:case S:case W:
				return 16;
			case NE:case SE:case SW:case NW:
				return 24;
			default:
				return 0;
		}
	}
	/**
	 * Moves p one step of a zigzag walk; order 0 leaves p unchanged so the start cell itself is
	 * checked first. Straight directions alternate a sideways step with a step back plus one
	 * forward, covering a two-cell-wide strip. For N from (x, y), step 1 gives (x+1, y), step 2
	 * gives (x, y-1), and step 15 ends at (x+1, y-7).
	 */
	private void changePosition(byte order, Direction dir, Pair p)
	{
		if(order == 0) return;
		switch(dir)
		{
			case N:
				if(order % 2 == 1) p.increaseX();
				else {
				p.decreaseX();
				p.decreaseY();
				}
				return;
			// Diagonals cycle through three moves keyed on order % 3, each cycle netting one cell
			// along both axes: NE (+1,-1), SE (+1,+1), SW (-1,+1), NW (-1,-1). For NE the first 21
			// steps reach (x+7, y-7).
			case NE:
				if(order % 3 == 1) p.increaseX();
				else if(order % 3 == 2) p.increaseY();
				else {
				p.decreaseY();
				p.decreaseY();
				}
				return;
			case E:
				if(order % 2 == 1) p.increaseY();
				else {
				p.decreaseY();
				p.increaseX();
				}
				return;
			case SE:
				if(order % 3 == 1) p.increaseX();
				else if(order % 3 == 2) {
				p.decreaseX();
				p.increaseY();
				}
				else p.increaseX();
				return;
			case S:
				if(order % 2 == 1) p.increaseX();
				else {
				p.decreaseX();
				p.increaseY();
				}
				return;
			case SW:
				if(order % 3 == 1) p.increaseY();
				else if(order % 3 == 2) p.increaseX();
				else {
				p.decreaseX();
				p.decreaseX();
				}
				return;
			case W:
				if(order % 2 == 1) p.increaseY();
				else {
				p.decreaseY();
				p.decreaseX();
				}
				return;
			case NW:
				if(order % 3 == 1) p.increaseX();
				else if(order % 3 == 2) {
				p.decreaseX();
				p.increaseY();
				}
				else {
				p.decreaseX();
				p.decreaseY();
				p.decreaseY();
				}
				return;
		}
	}
	/**
	 * Writes blocks row by row, j outer and i inner, the same order generation filled them. Any
	 * failure, including a call while _multinodes is null, is rethrown as a RuntimeException
	 * naming the file.
	 */
	public void savePathNode(File f)
	{
		try
		{
			if(!f.exists())
				f.createNewFile();
			// FileOutputStream truncates an existing file, so earlier content is replaced.
			BufferedOutputStream _out = new BufferedOutputStream(new FileOutputStream(f));
			ByteBuffer _buf = ByteBuffer.allocate(1024);
			for(int j=0;j<256;j++)
				for(int i=0;i<256;i++)
				{
					_multinodes[i][j].getData(_buf);
					// The record length is one byte plus ten per node, taken from getSize rather
					// than from the buffer position, so it must match what getData writes. The
					// 1024-byte buffer holds at most 102 nodes: 1 + 102 * 10 = 1021.
					int ile = 1+_multinodes[i][j].getSize() * 10;
					_out.write(_buf.array(),0,ile);
					// clear resets the position so the next block's getData writes from index 0;
					// old bytes remain, but only the first ile bytes are ever written out.
					_buf.clear();
				}
			_out.flush();
			_out.close();
		}
		catch(Exception e) {
			throw new RuntimeException("Can't save " + f.getName(), e);
		}
	}
	/**
	 * Drops the grid for garbage collection once saved; System.gc is only a request to the JVM.
	 */
	public void freeMem()
	{
		_multinodes = null;
		System.gc();
	}
}
