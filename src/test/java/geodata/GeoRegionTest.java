/*
 * saving to l2j and dat and reopening keeps every cell of a region, and flat blocks count in a
 * layer's z range. Regions are written by RegionFile and read back through Geodata.
 */
package geodata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.ExtensionUtils;

class GeoRegionTest
{
	@TempDir
	File dir;
	
	// flat ground at raw 1000, a complex block (1,2) of 64 different cells, a multilevel block (3,4) of one to three layers
	@Test
	void regionSavedAsL2jOrDatOpensToTheSameCells() throws Exception
	{
		short[][] complex = new short[64][];
		short[][] multi = new short[64][];
		for(int c = 0; c < 64; c++)
		{
			// cell c of block 1, 2 gets z c * 16 - 200; cell 8, 19 is c = 3 (cell x 0, cell y 3),
			// so z -152.
			complex[c] = new short[] {RegionFile.cell(c * 16 - 200, NSWE.values()[c % 16])};
			// cells have one to three layers, so the region has 3 layers.
			multi[c] = new short[c % 3 + 1];
			for(int l = 0; l < multi[c].length; l++)
				multi[c][l] = RegionFile.cell(900 - l * 300 + c * 8, NSWE.values()[(c + l) % 16]);
		}
		Geodata.getInstance().setFile(RegionFile.l2j(dir, 20, 21, (short)1000, Map.of(256 + 2, complex, 3 * 256 + 4, multi)));
		GeoRegion read = Geodata.getInstance().getRegion();
		assertEquals(-152, read.getCellAt(8, 19).getZ((byte)0));
		assertEquals(3, read.getNumberOfLayers());
		
		new File(dir, "out").mkdir();
		// each saved file is opened again and its region number, block types and every cell's
		// layers are compared with the first read.
		for(File f : new File[] {new File(dir, "out/20_21.l2j"), new File(dir, "saved.dat")})
		{
			read.SaveRegion(f, ExtensionUtils.isL2j(f));
			Geodata.getInstance().setFile(f);
			GeoRegion again = Geodata.getInstance().getRegion();
			assertEquals(20, again.getX());
			assertEquals(21, again.getY());
			for(short x = 0; x < 256; x++)
				for(short y = 0; y < 256; y++)
					assertEquals(read.getBlockTypeAt(x, y), again.getBlockTypeAt(x, y));
			for(int x = 0; x < 2048; x++)
			{
				for(int y = 0; y < 2048; y++)
				{
					GeoCell a = read.getCellAt(x, y);
					GeoCell b = again.getCellAt(x, y);
					assertEquals(a.getLayers(), b.getLayers());
					for(byte l = 0; l < a.getLayers(); l++)
						assertEquals(a.getZNSWE(l), b.getZNSWE(l));
				}
			}
		}
	}
	
	// flat blocks at raw 1000 (z 992) around a complex block at -200
	@Test
	void flatBlocksCountInTheZRangeAtTheirOwnHeight() throws Exception
	{
		// block 0 is the only complex one at -200; a max of 992 can only come from the flat
		// blocks, in the l2j file as well as in the dat saved from it.
		File l2j = RegionFile.l2j(dir, 20, 21, (short)1000, Map.of(0, RegionFile.block(RegionFile.cell(-200, NSWE.NSWE))));
		File dat = new File(dir, "20_21.dat");
		Geodata.getInstance().setFile(l2j);
		Geodata.getInstance().getRegion().SaveRegion(dat, false);
		for(File f : new File[] {l2j, dat})
		{
			Geodata.getInstance().setFile(f);
			assertEquals(-200, Geodata.getInstance().getRegion().getZMin((byte)0));
			assertEquals(992, Geodata.getInstance().getRegion().getZMax((byte)0));
		}
	}
}
