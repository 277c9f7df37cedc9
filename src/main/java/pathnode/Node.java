package pathnode;

import java.nio.ByteBuffer;

// a link holds the neighbour's layer + 1, 0 means blocked
public class Node
{
	private short height;
	private byte n, ne, e, se, s, sw, w, nw;
	
	public Node(short height)
	{
		this.height = height;
	}
	
	public void setN(byte v)
	{
		n = v;
	}
	
	public void setNE(byte v)
	{
		ne = v;
	}
	
	public void setE(byte v)
	{
		e = v;
	}
	
	public void setSE(byte v)
	{
		se = v;
	}
	
	public void setS(byte v)
	{
		s = v;
	}
	
	public void setSW(byte v)
	{
		sw = v;
	}
	
	public void setW(byte v)
	{
		w = v;
	}
	
	public void setNW(byte v)
	{
		nw = v;
	}
	
	// height, then the links in the order N, NE, E, SE, S, SW, W, NW: 10 bytes
	public void getData(ByteBuffer buf)
	{
		buf.putShort(height);
		buf.put(n).put(ne).put(e).put(se).put(s).put(sw).put(w).put(nw);
	}
}
