/*
 * Holds one region's geodata as a 256×256 grid of GeoBlock objects and converts it to and from two
 * binary layouts, l2j and dat. Each block is filled either from a single cell (flat) or from an
 * 8×8 cell grid. The file constructor memory-maps the input and walks the blocks in x-major,
 * y-minor order, building cells and feeding every layer height into the MinMaxH tracker.
 * SaveRegion writes the blocks back in that same order, so reader and writer must agree on the
 * order and width of every field. The other constructor makes an all-flat region, and the
 * remaining methods index cells, adjust the layer count and run checks across blocks.
 */
package geodata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import output.WriteUtill;

public class GeoRegion
{
	private static final boolean keepProtection = false;
	private GeoBlock[][] blocks;
	private byte numberOfLayers = 0;
	private byte Rx,Ry;
	
	/**
	 * Sixteen fixed bytes written after the two region coordinate bytes at the start of every dat
	 * file; the reader skips over them without checking them.
	 */
	private static final byte[] header;
		
	static
	{
		byte[] temp = new byte[16];
		
		temp[0] = (byte) 0x80;
		temp[2] = 0x10;
		temp[4] = 0x0B;
		temp[5] = 0x50;
		temp[6] = 0x1F;
		temp[8] = 0x1E;
		temp[9] = (byte) 0xFB;
		temp[12] = 0x51;
		temp[13] = (byte) 0x85;
		
		header = temp;
	}
	
	/**
	 * x and y are block indices, each 0 to 255; other values throw ArrayIndexOutOfBoundsException.
	 */
	public GeoBlock getBlock(short x,short y)
	{
		return blocks[x][y];
	}	
	
	/**
	 * Builds a blank region in which every one of the 65,536 blocks is an empty flat block; the
	 * coordinates are narrowed to byte.
	 */
	public GeoRegion(int rx,int ry)
	{		
		Rx = (byte) rx;
		Ry = (byte) ry;
		
		minmax = new MinMaxH();
		
		blocks = new GeoBlock[256][256];
		for (short i=0;i<256;i++)
		{
			for (short j=0;j<256;j++)
			{
				blocks[i][j] = new GeoBlock();
				blocks[i][j].fillDataEmptyFlatBlock(i, j);
			}
		}
	}
	
	private short zmin = Short.MAX_VALUE;
	private short zmax = Short.MIN_VALUE;
	
	/**
	 * Tracks the lowest and highest height seen per layer index and grows its arrays when a higher
	 * layer first appears; its own numberOfLayers counts tracked layers and is separate from the
	 * region's field.
	 */
	class MinMaxH
	{
		private short[] zmin = {Short.MAX_VALUE};
		private short[] zmax = {Short.MIN_VALUE};
		private byte numberOfLayers = 1;
	
		/**
		 * Valid only for layer 0 or for a layer no higher than one already passed to setMinMax; a
		 * skipped lower layer returns its seed value Short.MAX_VALUE.
		 */
		public short getMin(byte layer)
		{
			return zmin[layer];
		}
	
		public short getMax(byte layer)
		{
			return zmax[layer];
		}
	
		/**
		 * Returns true when value lowered the minimum or raised the maximum of its layer. Example:
		 * with one tracked layer, setMinMax(2, 100) grows both arrays to length 3, seeds layers 1
		 * and 2, then sets both bounds of layer 2 to 100 and returns true.
		 */
		public boolean setMinMax(byte layer,short value)
		{
			if(layer+1>numberOfLayers)
			{
				// the grow of the array is necessary, as new index of the layer to change is available now
				short[] minT = new short[layer+1];
				short[] maxT = new short[layer+1];
				
				for(byte i=0;i<numberOfLayers;i++)
				{
					minT[i] = zmin[i];
					maxT[i] = zmax[i];
				}
				
				// Seeding with the opposite extremes lets the first real value replace both
				// bounds, since the two checks below are independent.
				for(byte i=numberOfLayers;i<layer+1;i++)
				{
					minT[i] = Short.MAX_VALUE;
					maxT[i] = Short.MIN_VALUE;
				}
				
				zmin = minT;
				zmax = maxT;
				
				numberOfLayers = (byte) (layer+1);
			}
			
			boolean res = false;
			if (value<zmin[layer])
			{
				zmin[layer] = value;
				res = true;
			}
			
			if (value>zmax[layer])
			{
				zmax[layer] = value;
				res = true;
			}
			
			return res;
		}
	}
	
	private MinMaxH minmax = new MinMaxH();
	
	// constructor reading region from file
	public GeoRegion(File f, boolean l2j)
	{
		blocks = new GeoBlock[256][256];
		
		int index = 0;
		
		long start = System.currentTimeMillis();
		
		try
		{
			//read file
			FileChannel roChannel = new RandomAccessFile(f, "r").getChannel();
			int size = (int) roChannel.size();
			MappedByteBuffer geo = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, size).load();
			// Every multi-byte field in both formats is read little-endian.
			geo.order(ByteOrder.LITTLE_ENDIAN);
						
			minmax = new MinMaxH();
			
			if (l2j)
			{
				// Region coordinates come from the name before its first dot: characters 0–1 give
				// Rx and 3–4 give Ry, so "20_21.l2j" yields 20 and 21. A name in any other shape
				// throws, and the catch below rethrows it as a RuntimeException.
				String fname = f.getName().substring(0, f.getName().indexOf("."));
				Rx = Byte.parseByte(fname.substring(0, 2));
				Ry = Byte.parseByte(fname.substring(3, 5));
				
				System.out.print("Wczytywanie "+Rx+"_"+Ry+".l2j\n");
				
				// index is an absolute byte offset advanced by each field's width; the x-major,
				// y-minor block order must match SaveRegion.
				for (short x=0;x<256;x++)
				{
					for (short y=0;y<256;y++)
					{	
						blocks[x][y] = new GeoBlock();
						
						// wczytaj typ bloku
						byte type = geo.get(index);
						index++;
						
						// The type byte is used as a BlockType ordinal; a value past the enum's
						// range throws.
						BlockType blocktype = BlockType.values()[type];
						
						// 0x00	-> BlockType.Flat
						// 0x01	-> BlockType.Complex
						// 0x02	-> BlockType.MultiLevel
						
						if (blocktype == BlockType.FLAT)
						{
							// A flat block is stored as one short, filled into a single cell for
							// the whole block.
							short z = geo.getShort(index);
							index += 2;
							
							GeoCell cell = new GeoCell();
							cell.fillData(z,blocks[x][y]);
							
													
							blocks[x][y].fillDataFlat(x,y,blocktype,cell);				
							// Flat and complex heights count toward layer 0 only.
							minmax.setMinMax((byte)0, cell.getZ((byte)0));
						}					
						else if (blocktype == BlockType.COMPLEX)
						{
							// complex block
							GeoCell[][] cells = new GeoCell[8][8];
							
							for (byte cellX=0;cellX < 8;cellX++)
							{
								for (byte cellY=0;cellY < 8;cellY++)
								{
									short z = geo.getShort(index);
									index += 2;
									
									cells[cellX][cellY] = new GeoCell();
									cells[cellX][cellY].fillData(z,blocks[x][y]);
									
									minmax.setMinMax((byte)0, cells[cellX][cellY].getZ((byte)0));
								}
							}
							
							blocks[x][y].fillData(x,y,blocktype,cells);									
						}
						else
						{				
							// multilevel block
							GeoCell[][] cells = new GeoCell[8][8];
							
							for (byte cellX=0;cellX < 8;cellX++)
							{
								for (byte cellY=0;cellY < 8;cellY++)
								{
									// A multilevel cell starts with a one-byte layer count
									// followed by that many shorts, so a cell's length in the file
									// varies.
									byte layers = geo.get(index);
									index++;
									
									short[] z = new short[layers];
									
									// The region's layer count becomes the largest count found in
									// any multilevel cell; flat and complex blocks leave it
									// unchanged.
									if (layers > numberOfLayers)
									{
										numberOfLayers = layers;
									}
									
									for (byte temp=0;temp != layers;temp++)
									{
										z[temp] = geo.getShort(index);
										index += 2;
									}
									
									cells[cellX][cellY] = new GeoCell();
									cells[cellX][cellY].fillDataMulti(z,blocks[x][y]);
									
									for(byte l=0;l<z.length;l++)
									{
										minmax.setMinMax(l, cells[cellX][cellY].getZ(l));
									}
								}
							}
							
							blocks[x][y].fillData(x,y,blocktype,cells);
						}		
					}
				}
				
			}
			else
			// dat
			{
				System.out.print("Wczytywanie *.dat\n");
				
				// The relative get() calls read the two coordinate bytes, but index stays absolute
				// from 0, so the jump to 18 covers these 2 bytes plus the 16-byte header.
				Rx = geo.get();
				Ry = geo.get();
				
				// skip region coordinates and header
				index += 18;
				
				for (short x=0;x<256;x++)
				{
					for (short y=0;y<256;y++)
					{	
						blocks[x][y] = new GeoBlock();
						
						// wczytaj typ bloku
						short type = geo.getShort(index);
						index += 2;
						
						// The dat reader tells apart only 0 (flat) and 64 (complex); any other
						// value is read as multilevel.
						if (type != 0)
						{
							if (type == 64)
							{				
								BlockType blocktype = BlockType.COMPLEX;
								// complex block
								
								GeoCell[][] cells = new GeoCell[8][8];
								
								for (byte cellX=0;cellX < 8;cellX++)
								{
									for (byte cellY=0;cellY < 8;cellY++)
									{
										short z = geo.getShort(index);
										index += 2;
										
										cells[cellX][cellY] = new GeoCell();
										cells[cellX][cellY].fillData(z,blocks[x][y]);
										
										minmax.setMinMax((byte)0, cells[cellX][cellY].getZ((byte)0));									}
								}
								
								blocks[x][y].fillData(x,y,blocktype,cells);
								
							}
							else
							{										
								BlockType blocktype = BlockType.MULTILEVEL;
								// multilevel block
								
								GeoCell[][] cells = new GeoCell[8][8];
								
								for (byte cellX=0;cellX < 8;cellX++)
								{
									for (byte cellY=0;cellY < 8;cellY++)
									{
										// Here the layer count is a full short, narrowed to byte.
										byte layers = (byte) geo.getShort(index);
										index += 2;
										
										short[] z = new short[layers];
										
										if (layers > numberOfLayers)
										{
											numberOfLayers = layers;
										}
										
										for (byte temp=0;temp != layers;temp++)
										{
											z[temp] = geo.getShort(index);
											index += 2;
										}
										
										cells[cellX][cellY] = new GeoCell();
										cells[cellX][cellY].fillDataMulti(z,blocks[x][y]);
										
										for(byte l=0;l<z.length;l++)
										{
											minmax.setMinMax(l, cells[cellX][cellY].getZ(l));
										}
									}
								}
								
							
								blocks[x][y].fillData(x,y,blocktype,cells);
							}
						}
						else
						{										
							BlockType blocktype = BlockType.FLAT;
							// flat block
							short z = geo.getShort(index);
							index += 2;
							
							// A flat dat block carries a second short that is read and discarded;
							// SaveRegion writes the same height into both.
							geo.getShort(index);
							index += 2;
							
												
							GeoCell cell = new GeoCell();
							cell.fillData(z,blocks[x][y]);
							
							blocks[x][y].fillDataFlat(x,y,blocktype,cell);
							minmax.setMinMax((byte)0, cell.getZ((byte)0));
						}		
					}
				}
			}
			
			long time = System.currentTimeMillis()-start;
			System.out.print("Czas Odczytu: "+time+"\n");
			
			// The collection is requested before the used-memory figure is measured.
			System.gc();
			System.out.println("used mem: "+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/(1024L*1024L)+"MB");
		}
		catch (Exception e)
		{
			// The failure is printed and then wrapped with the file name, so callers get an
			// unchecked exception instead of a region.
			e.printStackTrace();
			throw new RuntimeException("Can't read " + f.getName(), e);
		}
	}
	
	/**
	 * save map to file dat or l2j
	 * @param f - save target file
	 * @param l2j - if true, save to l2j format
	 */
	public void SaveRegion(File f, boolean l2j)
	{
		long start = System.currentTimeMillis();
		
		try
		{
			// Blocks are written in the same x-major, y-minor order and with the same field widths
			// that the file constructor reads.
			WriteUtill out = new WriteUtill(new FileOutputStream(f));
			
			if (l2j)
			{
				System.out.print("Zapisywanie *.l2j\n");
				
				//256x256
				for (short x=0;x<256;x++)
				{
					for (short y=0;y<256;y++)
					{
						GeoBlock block = blocks[x][y];
						
						if (block.getType() != BlockType.FLAT)
						{
							if (block.getType() == BlockType.COMPLEX)
							{
								out.writeByte((byte)0x01);
								
								GeoCell cell;
								
								for (byte cellX=0;cellX<8;cellX++)
								{
									for (byte cellY=0;cellY<8;cellY++)
									{
										cell = block.getCell(cellX,cellY);
										out.writeShort(cell.getZNSWE((byte)0));
									}
								}
							}
							else
							{						
								out.writeByte((byte)0x02);
								
								GeoCell cell;
								
								for (byte cellX=0;cellX<8;cellX++)
								{
									for (byte cellY=0;cellY<8;cellY++)
									{
										cell = block.getCell(cellX,cellY);
										
										byte layers = cell.getLayers();
										// Each multilevel cell is written as a one-byte layer
										// count followed by that many getZNSWE shorts, the
										// variable-length layout the reader parses.
										out.writeByte(layers);
										
										for (byte temp = 0;temp != layers;temp++)
										{
											out.writeShort(cell.getZNSWE(temp));
										}
									}
								}
							}
						}
						else
						{
							// flat block
							out.writeByte((byte)0x00);
							// A flat block writes only the value of cell (0,0).
							out.writeShort(block.getCell((byte)0,(byte)0).getZNSWE((byte)0));
						}		
					}
				}
			}
			else
			{
				System.out.print("Zapisywanie *.dat\n");
				
				// The two coordinate bytes plus the 16-byte header make up the 18 bytes the dat
				// reader skips.
				out.writeByte(Rx);
				out.writeByte(Ry);
				out.write(header);
				
				//256x256
				for (short x=0;x<256;x++)
				{
					for (short y=0;y<256;y++)
					{
						GeoBlock block = blocks[x][y];
						
						if (block.getType() != BlockType.FLAT)
						{
							if (block.getType() == BlockType.COMPLEX)
							{
								// 0x40 is the 64 tag the dat reader treats as complex.
								out.writeShort((short)0x40);
																
								for (byte cellX=0;cellX<8;cellX++)
								{
									for (byte cellY=0;cellY<8;cellY++)
									{
										GeoCell cell = block.getCell(cellX,cellY);
										out.writeShort(cell.getZNSWE((byte)0));
									}
								}
							}
							else
							{						
								// For a multilevel block the tag short is the sum of layer counts
								// over all 64 cells, found in a first pass before any cell is
								// written; for example, 60 one-layer cells and 4 two-layer cells
								// give 68.
								short allZ = 0;
								
								for (byte cellX=0;cellX<8;cellX++)
								{
									for (byte cellY=0;cellY<8;cellY++)
									{
										GeoCell cell = block.getCell(cellX,cellY);
										allZ += cell.getLayers();
									}
								}
								
								out.writeShort(allZ);
								
								for (byte cellX=0;cellX<8;cellX++)
								{
									for (byte cellY=0;cellY<8;cellY++)
									{
										GeoCell cell = block.getCell(cellX,cellY);
										
										byte layers = cell.getLayers();
										// Unlike l2j, the per-cell layer count takes a full short
										// here.
										out.writeShort(layers);
										
										for (byte temp = 0;temp != layers;temp++)
										{
											out.writeShort(cell.getZNSWE(temp));
										}
									}
								}
							}
						}
						else
						{
							// flat block
							out.writeShort((short)0x00);
							// The height is written twice to fill the flat record's two shorts;
							// the reader keeps the first.
							out.writeShort(block.getCell((byte)0,(byte)0).getZNSWE((byte)0));
							out.writeShort(block.getCell((byte)0,(byte)0).getZNSWE((byte)0));
						}		
					}
				}
			}
			
			// Buffered output is pushed to the file before the timing is reported.
			out.flush();
			long time = System.currentTimeMillis()-start;
			System.out.print("Czas Zapisu: "+time+"\n");
			
			System.gc();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Can't save " + f.getName(), e);
		}
	}
	
	/**
	 * Largest layer count seen in any multilevel cell at load, changed afterwards by addNewLayer
	 * and removeLastLayer; it stays 0 for a blank region or one without multilevel blocks.
	 */
	public byte getNumberOfLayers()
	{
		return numberOfLayers;
	}
	
	/**
	 * Delegates to MinMaxH, so the same layer-index precondition applies.
	 */
	public short getZMin(byte layer)
	{		
		return minmax.getMin(layer);
	}
	
	public boolean setZMinMax(byte layer,short v)
	{		
		return minmax.setMinMax(layer,v);
	}
	
	public short getZMax(byte layer)
	{
		return minmax.getMax(layer);
	}
	
	/**
	 * x and y are cell coordinates 0–2047 across the region: the block index is x/8 and the cell
	 * within it x%8, so x = 1003 reaches block 125, cell 3.
	 */
	public GeoCell getCellAt(int x,int y)
	{
		return getBlock((short) (x / 8),(short) (y / 8)).getCell((byte) (x % 8),(byte) (y % 8));
	}
	
	public BlockType getBlockTypeAt(short x,short y)
	{
		return blocks[x][y].getType();
	}
	
	/**
	 * Visits all 2048×2048 cells (256 blocks × 8 cells per axis), asks each to drop the given
	 * layer, then lowers the region count by one.
	 */
	public void removeLastLayer(byte layer)
	{
		// 2048x2048 cells
		for (int i=0; i<2048; i++)
		{
			for (int j=0; j<2048; j++)
			{
				getCellAt(i,j).removeLastLayer(layer);
			}
		}
		numberOfLayers--;
	}
	
	public void addNewLayer()
	{
		// Only the counter changes; no cell gains a layer here.
		numberOfLayers++;
	}

	public int checkBlockTypes()
	{
		// Sums each block's own checkBlockType result over all 65,536 blocks.
		int result = 0;
		for (int i=0; i<256; i++)
		{
			for (int j=0; j<256; j++)
			{
				result += blocks[i][j].checkBlockType();
			}
		}
		return result;
	}
	
	public byte getX()
	{
		return Rx;
	}
	
	public byte getY()
	{
		return Ry;
	}

	public int checkLayersSort()
	{
		int result = 0;
		for(int i=0; i<256; i++)
		{
			for(int j=0; j<256; j++)
			{
				// Only multilevel blocks are asked to check layer order, and their results are
				// summed.
				if(blocks[i][j].getType() == BlockType.MULTILEVEL)
				{
					result += blocks[i][j].checkLayersSort();
				}
			}
		}
		return result;
	}
	
}
