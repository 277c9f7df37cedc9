/*
 * Keeps bug reports in a 32 by 32 grid of lists indexed by region, shared through one eagerly
 * built singleton. Reports are read from and written to a semicolon-separated text file with eight
 * fields per row: region x, region y, block x, block y, cell x, cell y, z and message. loadData
 * adds to what is already stored, so loading the same file twice duplicates entries. A region with
 * no bugs holds null rather than an empty list.
 */
package bugs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class BugsManager
{
	private static BugsManager _instance = new BugsManager();
	
	public static BugsManager getInstance()
	{
		return _instance;
	}
	
	private ArrayList<BugInfo>[][] _regions;
	
	@SuppressWarnings("unchecked")
	private BugsManager()
	{
		_regions	= new ArrayList[32][32];
	}
	
	/**
	 * Returns null for a region without bugs; indexes outside 0..31 throw.
	 */
	public ArrayList<BugInfo> getBugsInRegion(int rx, int ry)
	{
		return _regions[rx][ry];
	}
	
	public void deleteBug(int rx, int ry, int index)
	{
		_regions[rx][ry].remove(index);
		if(_regions[rx][ry].isEmpty())
			_regions[rx][ry] = null;
	}
	
	public String loadData(File f)
	{
		LineNumberReader lnr = null;
		int readBugs = 0;
		int howManyRegions = 0;
		try
		{
			lnr = new LineNumberReader(new BufferedReader(new FileReader(f)));
			
			String line = null;
			while((line = lnr.readLine()) != null)
			{
				if(line.trim().length() == 0 || line.startsWith("#"))
					continue;
				
				int r = parseRow(line);
				// parseRow returns 0 for a skipped row, 1 for a bug added to an existing region
				// and 2 when the region's list was also created, so r == 2 counts regions newly
				// used.
				if(r > 0)
				{
					if(r == 2)
						howManyRegions++;
					
				    readBugs++;
				}
			}
		}
		catch (Exception e)
		{ 
			// Any failure, including a number format error, stops reading, and rows read before it
			// stay loaded; a null reader means the file never opened.
			if(lnr != null)
			{
				System.out.println("Error in " + f.getName() + " file in row number: " + lnr.getLineNumber());
			}
			else
			{
				System.out.println("No " + f.getName() + " file found.");
			}
		}
		finally
		{
			try
			{
				lnr.close();
			}
			catch (Exception e)
			{
			}
		}
		
		return "Read " + readBugs + " bugs in " + howManyRegions + " regions.";
	}
	
	private int parseRow(String line)
	{		
		// Rows with fewer than eight fields are skipped; only data[7] is kept as the message, so
		// text after a further ';' is dropped.
		if(line.split(";").length < 8)
			return 0;
		
		String[] data = line.split(";");
		
		int res			= 0;
		// Region indexes must fit a byte and then lie in 0..31, or the array access throws.
		int rx			= Byte.parseByte(data[0]);
		int ry			= Byte.parseByte(data[1]); 
		int bx			= Short.parseShort(data[2]);
		int by			= Short.parseShort(data[3]);
		int cx			= Short.parseShort(data[4]);
		int cy			= Short.parseShort(data[5]);
		int cz			= Integer.parseInt(data[6]);
		String msg		= data[7];
		
		if(_regions[rx][ry] == null)
		{
			_regions[rx][ry] = new ArrayList<BugInfo>();
			res++;
		}
		
		_regions[rx][ry].add(new BugInfo((short)bx, (short)by, (byte)cx, (byte)cy, cz, msg));
		
		res++;
		
		return res;
	}
	
	public void addBug(short rx, short ry, short bx, short by, byte cx, byte cy, int cz, String msg)
	{
		if(_regions[rx][ry] == null)
		{
			_regions[rx][ry] = new ArrayList<BugInfo>();
		}
		
		_regions[rx][ry].add(new BugInfo(bx, by, cx, cy, cz, msg));
	}
	
	public void saveData(File f)
	{		
		try
		{
			if(!f.exists())
				f.createNewFile();
			
			BufferedWriter writer	= new BufferedWriter(new FileWriter(f));
		
			for(int i = 0; i < 32; i++)
			{
				for(int j = 0; j < 32; j++)
				{
					if(_regions[i][j] != null)
					{
						for(BugInfo bi : _regions[i][j])
						{
							// Writes the same field order parseRow reads; the region indexes come
							// from the loop position.
							writer.write(i + ";" + j + ";" + bi.blockX + ";" + bi.blockY + ";" + bi.cellX + ";" + bi.cellY + ";" + bi.cellZ + ";" + bi.getMessage() + "\n");
						}
					}
				}
			}
			
			writer.flush();
			writer.close();
			
		}
		catch (Exception e)
		{
			throw new RuntimeException("Can't save " + f.getName(), e);
		}
	}
	
}
