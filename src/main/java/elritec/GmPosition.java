/*
 * Holds one received position: unsigned block coordinates, signed cell coordinates within the
 * block, and height z.
 */
package elritec;

public class GmPosition
{
	public short bx, by;
	public byte cx, cy;
	public short z;

	public GmPosition(short bxx, short byy, byte cxx, byte cyy, short zz)
	{
		bx = bxx;
		by = byy;
		cx = cxx;
		cy = cyy;
		z = zz;
	}

	@Override
	public String toString()
	{
		return "[" + bx + "," + by + "][" + cx + "," + cy + "] z: " + z + "\n";
	}
}
