/*
 * Keeps a single GeoRegion behind a lazily created shared instance, either loading it from a file
 * (ExtensionUtils.isL2j picks the format) or creating a blank one. It also converts between world
 * coordinates and the region's cell grid, where a cell spans 16 world units, a block 128 and a
 * region 32768.
 */
package geodata;

import java.io.File;

import utils.ExtensionUtils;

public class Geodata
{
	private static Geodata _instance;
	public static final int MAP_MIN_X = -131072;
	public static final int MAP_MIN_Y = -262144;
	private static final int cellWidth = 16;
	private static final int blockWidth = cellWidth * 8;
	private static final int regionWidth = blockWidth * 256;
	private GeoRegion _region;
	private File geoFile;

	public static Geodata getInstance()
	{
		if(_instance == null)
			_instance = new Geodata();
		return _instance;
	}
	
	private boolean initialized = false;
	
	public GeoRegion getRegion()
	{
		return _region;
	}
	
	public void setFile(File f)
	{
		_region = new GeoRegion(f , ExtensionUtils.isL2j(f));
		initialized = true;
	}
	
	public void createEmptyMap(byte rx,byte ry)
	{
		_region = new GeoRegion(rx,ry);
		initialized = true;
	}
	
	public boolean isInitialized()
	{
		return initialized;
	}
	
	public int getWorldCoordX(int blockX, int cellX)
	{
		if(_region == null)
			return 0;
		
		// Returns 0 when no region is loaded. Example: region x 20, block 1, cell 2 gives 4 ×
		// 32768 + 128 + 32 − 131072 = 160.
		return (_region.getX() - 16) * regionWidth + blockX * blockWidth + cellX * cellWidth + MAP_MIN_X;
	}
	
	public int getWorldCoordY(int blockY, int cellY)
	{
		if(_region == null)
			return 0;
		
		return (_region.getY() - 10) * regionWidth + blockY * blockWidth + cellY * cellWidth + MAP_MIN_Y;
	}
	
	public int getGeoX(int x)
	{
		// Inverse of getWorldCoordX and needs a loaded region: subtract the region origin, then
		// shift right by 4 (floor divide by 16). For region x 20, world x 160 gives cell 10, which
		// is block 1, cell 2.
		return (x - MAP_MIN_X - (_region.getX() - 16) * regionWidth) >> 4;
	}
	
	public int getGeoY(int y)
	{
		return (y - MAP_MIN_Y - (_region.getY() - 10) * regionWidth) >> 4;
	}
	
	public boolean xInsideRegion(int x)
	{
		// The range is inclusive and 32768 units wide; for region x 16 it runs from −131072 to
		// −98305.
		int rmin = (_region.getX() - 16) * regionWidth + MAP_MIN_X;
		int rmax = (_region.getX() - 16 + 1) * regionWidth + MAP_MIN_X - 1;
		
		if(rmin <= x && x <= rmax)
			return true;
		
		return false;
	}
	
	public boolean yInsideRegion(int y)
	{
		int rmin = (_region.getY() - 10) * regionWidth + MAP_MIN_Y;
		int rmax = (_region.getY() - 10 + 1) * regionWidth + MAP_MIN_Y - 1;
		
		if(rmin <= y && y <= rmax)
			return true;
		
		return false;
	}

	public int checkLayersSort()
	{
		if(_region == null)
			return 0;
		
		return _region.checkLayersSort();
	}
}
