package geodata;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

// region files for the tests, written as GeoRegion reads them
public class RegionFile
{
	// raw value of a complex or multilevel cell layer: height and NSWE
	public static short cell(int z, NSWE nswe)
	{
		// The height goes doubled into the upper 12 bits and NSWE into the low 4. Only multiples
		// of 8 survive unchanged: 300 gives 600 & 0xFFF0 = 592, the same as 296.
		return (short)(((z << 1) & 0xFFF0) | nswe.getValue());
	}
	
	// the layers of a block's 64 cells (cellX * 8 + cellY), all alike
	public static short[][] block(short... layers)
	{
		short[][] cells = new short[64][];
		// All 64 slots share one array, which is only read.
		Arrays.fill(cells, layers);
		return cells;
	}
	
	// RX_RY.l2j: flat blocks at raw height flatZ, but those in special (key bx * 256 + by),
	// complex where each cell has one layer, multilevel otherwise
	public static File l2j(File dir, int rx, int ry, short flatZ, Map<Integer, short[][]> special) throws IOException
	{
		// A flat block takes 3 bytes (type and height). A special cell takes at most 17 (count and
		// eight layers).
		ByteBuffer b = ByteBuffer.allocate(65536 * 3 + special.size() * 64 * 17).order(ByteOrder.LITTLE_ENDIAN);
		// Blocks go out in key order, bx * 256 + by.
		for(int x = 0; x < 256; x++)
		{
			for(int y = 0; y < 256; y++)
			{
				short[][] cells = special.get(x * 256 + y);
				if(cells == null)
				{
					b.put((byte)0).putShort(flatZ);
					continue;
				}
				boolean multi = Arrays.stream(cells).anyMatch(c -> c.length != 1);
				b.put((byte)(multi ? 2 : 1));
				for(short[] c : cells)
				{
					if(multi)
						b.put((byte)c.length);
					for(short z : c)
						b.putShort(z);
				}
			}
		}
		File f = new File(dir, rx + "_" + ry + ".l2j");
		// Only the bytes written, not the whole buffer.
		Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
		return f;
	}
}
