/*
 * Holds one bug report: block coordinates, cell coordinates within that block, a height value and
 * a message. toString leaves the message out.
 */
package bugs;

public class BugInfo
{
	public short blockX, blockY;
	public byte cellX, cellY;
	public int cellZ;
	public String message;
	
	public BugInfo(short bx, short by, byte cx, byte cy, int cz, String m)
	{
		blockX		= bx;
		blockY		= by;
		cellX		= cx;
		cellY		= cy;
		cellZ		= cz;
		message		= m;
	}
	
	@Override
	public String toString()
	{
		return "[" + blockX + "," + blockY + "][" + cellX + "," + cellY + "](" + cellZ + ")";
	}
	
	public String getMessage()
	{
		return message;
	}
}
