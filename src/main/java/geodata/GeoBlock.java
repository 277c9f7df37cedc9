/*
 * Represents one geodata block either as a single cell (FLAT) or as an 8 by 8 grid of cells
 * (COMPLEX, MULTILEVEL). The type decides whether flat_cell or cells is used, and a FLAT block
 * returns the same cell for every coordinate. A block is set up by one of the fillData methods
 * before use. changeType converts between the forms, and node queries read the centre cell [3][3].
 */
package geodata;

import java.util.Random;

public class GeoBlock
{
	private static Random rnd	= new Random(System.currentTimeMillis());
	
	private GeoCell[][] cells;
	private short blockX;
	private short blockY;
	private GeoCell flat_cell;
	
	private BlockType type;
	
	public GeoCell getCell(byte x, byte y)
	{
		if(type == BlockType.FLAT)
			return flat_cell;
		
		// No bounds check: x and y must lie in 0..7.
		return cells[x][y];
	}
	
	public void fillDataEmptyFlatBlock(short x, short y)
	{
		blockX = x;
		blockY = y;
		type = BlockType.FLAT;
		
		this.flat_cell = new GeoCell();
		// The empty flat cell has no layers, so its height queries find nothing.
		this.flat_cell.fillDataMulti(new short[0], this);
	}
	
	//only complex and multilevel
	public void fillData(short x, short y, BlockType t, GeoCell[][] cell)
	{
		blockX = x;
		blockY = y;
		type = t;
		cells = cell;
	}
	
	public void fillDataFlat(short x, short y, BlockType t, GeoCell cell)
	{
		blockX = x;
		blockY = y;
		type = t;
		flat_cell = cell;
	}
	
	public short getX()
	{
		return blockX;
	}
	
	public short getY()
	{
		return blockY;
	}
	
	public BlockType getType()
	{
		return type;
	}
	
	/**
	 * Returns 1 and demotes the block only when it is MULTILEVEL and its largest layer count is
	 * exactly one; otherwise returns 0 and leaves the type unchanged.
	 */
	public byte checkBlockType()
	{		
		if(this.type == BlockType.FLAT)
			return 0;
		
		byte res = 0;
		for(int i = 0; i < 8; i++)
		{
			for(int j = 0; j < 8; j++)
			{
				if(cells[i][j].getLayers() > res)
					res = cells[i][j].getLayers();
			}
		}
		
		if(res == 1 && this.type == BlockType.MULTILEVEL)
		{
			System.out.println("Wrong block Type: MULTILEVEL. Changing to COMPLEX [" + this.blockX + "," + this.blockY + "]");
			this.type = BlockType.COMPLEX;
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Unlike changeType, the new cells start with no layers, and height is not used.
	 */
	public void changeToComplexDontAddCells(short height)
	{
		this.type = BlockType.COMPLEX;
		this.flat_cell = null;
		cells = new GeoCell[8][8];
		for(int i = 0; i < 8; i++)
		{
			for(int j = 0; j < 8; j++)
			{
				cells[i][j] = new GeoCell();
				cells[i][j].fillDataMulti(new short[0], this);
			}
		}
	}
	
	public void changeType(BlockType newType, short height)
	{
		if(this.type == newType)
			return;
		
		switch (newType)
		{
			case FLAT:
				this.type = newType;
				cells = null;
				flat_cell = new GeoCell();
				// FLAT cells keep height raw, since GeoCell.getZ does not shift it for FLAT
				// blocks.
				flat_cell.fillData(height, this);
				
				System.out.println("Zmieniono typ na FLAT");
				return;
			case COMPLEX:
				if(this.type == BlockType.FLAT)
				{
					this.type = newType;
					flat_cell = null;
					cells = new GeoCell[8][8];
					for(int i = 0; i < 8; i++)
					{
						for(int j = 0; j < 8; j++)
						{
							cells[i][j] = new GeoCell();
							// Grid cells store height shifted left by one, with NSWE in the low
							// four bits, hence height * 2. For example, 100 is stored as 200 and
							// read back as (200 & 0xFFF0) >> 1 = 96.
							cells[i][j].fillData((short)(height * 2), this);
							cells[i][j].setNSWE(NSWE.NSWE, (byte)0);
						}
					}
					System.out.println("Zmienione typ z FLAT na COMPLEX");
				}
				else
				{
					this.type = newType;
					
					for(int i = 0; i < 8; i++)
					{
						for(int j = 0; j < 8; j++)
						{
							// Leaving MULTILEVEL keeps only layer 0 of each cell.
							cells[i][j].flattenCell();
						}
					}
					System.out.println("Zmieniono typ z MULTI na COMPLEX");
				}
				return;
			case MULTILEVEL:
				if(this.type == BlockType.FLAT)
				{
					this.type = newType;
					
					flat_cell = null;
					cells = new GeoCell[8][8];
					for(int i = 0; i < 8; i++)
					{
						for(int j = 0; j < 8; j++)
						{
							cells[i][j] = new GeoCell();
							cells[i][j].fillData((short)(height * 2), this);
							cells[i][j].setNSWE(NSWE.NSWE, (byte)0);
						}
					}
					System.out.println("Zmieniono typ z FLAT na MULTI");
				}
				else
				{
					// COMPLEX to MULTILEVEL only relabels the block; its cells are left unchanged.
					this.type = newType;
					System.out.println("Zmieniono typ z COMPLEX na MULTI");
				}
				return;
		}
	}
	
	public int checkLayersSort()
	{
		// Counts cells whose raw layer values are not in descending order, from 0 to 64. It needs
		// a grid, so it must not be called on a FLAT block.
		int result = 0;
		for(int i = 0; i < 8; i++)
			for(int j = 0; j < 8; j++)
				result += cells[i][j].checkLayersSort();
		
		return result;
	}
	
	public byte getAmountOfNodes()
	{
		// Non-MULTILEVEL blocks report one node; MULTILEVEL blocks report the layer count of the
		// centre cell.
		if(this.type != BlockType.MULTILEVEL)
			return 1;
		else
			return cells[3][3].getLayers();
	}
	
	public short getNodeHeight(byte layer)
	{
		if (this.type == BlockType.FLAT)
			return flat_cell.getZ(layer);
		else
			return cells[3][3].getZ(layer);
	}
}
