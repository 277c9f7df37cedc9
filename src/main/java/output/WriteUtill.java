package output;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// writes region files in the byte order that GeoRegion reads them: LITTLE_ENDIAN
public class WriteUtill
{
	private OutputStream out;
	
	public WriteUtill(OutputStream o)
	{
		out = new BufferedOutputStream(o);
	}
	
	public void writeByte(byte b) throws IOException
	{
		out.write(b);
	}
	
	public void writeShort(short s) throws IOException
	{
		out.write(s & 0xFF);
		out.write((s >> 8) & 0xFF);
	}
	
	public void write(byte[] b) throws IOException
	{
		out.write(b);
	}
	
	public void flush() throws IOException
	{
		out.flush();
	}
}
