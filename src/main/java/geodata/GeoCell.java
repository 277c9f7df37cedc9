package geodata;

import java.util.Random;

public class GeoCell
{
	private static Random rnd	= new Random(System.currentTimeMillis());
	
	/**
	 * For non-FLAT blocks, each short holds height<<1 in the upper 12 bits and NSWE in the low 4
	 * bits. Layers run from highest to lowest.
	 */
	private short[] z;
	private GeoBlock block;
	
	//single layer with the given raw value
	public void fillData(short z, GeoBlock b)
	{
		this.z = new short[1];
		this.z[0] = z;
		this.block = b;
	}
	
	//takes the given layers as they are
	public void fillDataMulti(short[] z, GeoBlock b)
	{
		this.z = z;
		this.block = b;
	}
	
	//Does the geolayer exist
	public boolean exists(byte layer)
	{
		if(layer < z.length)
		{
			return true;
		}
		return false;
	}
	
	//get the layer height
	public short getZ(byte layer)
	{
		// A missing layer reads as the sentinel Short.MIN_VALUE.
		if(!this.exists(layer))
			return Short.MIN_VALUE;
		
		if (this.block.getType() != BlockType.FLAT)
			return (short)((short)(this.z[layer] & 0xFFF0) >> 1);
		else
			return (short)(this.z[layer] & 0xFFF0);
	}
	
	//get the layer height + nswe info
	public short getZNSWE(byte layer)
	{
		if(!this.exists(layer))
			return Short.MIN_VALUE;
		
		return this.z[layer];
	}
	
	//set the layer height. NSWE info is kept
	public void setZ(byte layer, short newZ)
	{	
		if(this.block.getType() != BlockType.FLAT)
			this.z[layer] = (short)((this.z[layer] & 0x000F) | ((newZ << 1) & 0xFFF0));
		else
			this.z[layer] = newZ;
	}
	
	public GeoBlock getBlock()
	{
		return this.block;
	}
	
	public NSWE getNSWE(byte layer)
	{
		if(!this.exists(layer))
			return NSWE.FAKE;
		
		if(this.block.getType() == BlockType.FLAT)
			return NSWE.NSWE;
		else
		{
			return NSWE.getByVal((byte)(this.z[layer] & 0xF));
		}
	}
	
	//return 0 if ok, -1 if no layers, -2 if the layer is missing in a non-multilevel block,
	//otherwise the layer count when a new layer is needed
	public int setNSWE(NSWE val, byte layer)
	{
		if(this.z.length == 0)
			return -1;
		
		// Returns the current count only for MULTILEVEL blocks, so the caller can append a layer.
		if(layer+1 > this.z.length)
		{
			if (this.block.getType() == BlockType.MULTILEVEL)
				return this.z.length;
			else
				return -2;
		}
		
		short temVal = this.z[layer];
		temVal &= 0xFFF0; // = 1111 1111 1111 0000 binary
		temVal |= val.getValue();
		this.z[layer] = temVal;
		
		return 0;
	}
	
	//Append a new layer at the end
	public void setNSWE(NSWE val, int height, boolean fake)
	{
		// The appended layer goes last, which makes it the lowest.
		short[] newZ = new short[this.z.length + 1];
		for(int i = 0; i < this.z.length; i++)
		{
			newZ[i] = this.z[i];
		}
		
		newZ[newZ.length-1] = (short)(((height << 1) & 0xFFF0) | val.getValue());
	
		this.z = newZ;
	}
	
	public byte getLayers()
	{
		return (byte)this.z.length;
	}
	
	//ONLY FOR COMPLEX
	public void flattenCell()
	{
		// A cell with no layers throws here.
		short tempZ = this.z[0];
		
		this.z = new short[1];
		
		this.z[0] = tempZ;
	}
	
	/**
	 * Removes the last layer whenever the given layer exists.
	 */
	public void removeLastLayer(byte layer)
	{
		if(!this.exists(layer))
			return;
		
		short[] newZ = new short[this.z.length-1];
		
		for(int i = 0; i < newZ.length; i++)
		{
			newZ[i] = this.z[i];
		}
		
		this.z = newZ;
	}
	
	public int checkLayersSort()
	{
		if(this.z.length == 1)
			return 0;
		
		for(int i = 1; i < this.z.length; i++)
		{
			// Flags any layer higher than the one before it, which breaks the highest-first order.
			if(this.z[i] > this.z[i-1])
				return 1;
		}
		
		return 0;
	}
	
	public void removeCell(byte layer)
	{
		// The only layer of a cell is never removed.
		if(this.z.length == 1 || this.z.length-1 < layer)
		{
			return;
		}
		short[] newZ = new short[this.z.length - 1];
		for(int i = 0; i < layer; i++)
		{
			newZ[i] = this.z[i];
		}
		
		for(int i = layer+1; i < this.z.length; i++)
		{
			newZ[i-1] = this.z[i];
		}
		
		this.z = newZ;
	}
	
	public boolean addZ(short h)
	{
		for(byte i = 0; i < this.z.length; i++)
		{
			// Inserting before the first layer more than 32 below h keeps the descending order.
			// For example, layers 200,100 with h=150 become 200,150,100.
			if(h > getZ(i) + 32)
			{
				//There is a need for a new layer above layer i.
				
				short[] newZ = new short[this.z.length + 1];
				for(byte w = 0; w < i; w++)
					newZ[w] = this.z[w];
				
				newZ[i] = (short)(((h << 1) & 0xFFF0) | NSWE.NSWE.getValue());
				
				for(byte w = (byte)(i+1); w < newZ.length; w++)
					newZ[w] = this.z[w-1];
				
				this.z = newZ;
				
				return true;
			}
			
			// A layer within ±32 is overwritten and its NSWE reset to all directions, and the
			// layer count stays the same.
			if(h <= getZ(i) + 32 && h >= getZ(i) - 32 || getZ(i) == Short.MIN_VALUE)
			{
				//Nearest cell is the cell where we put the new h.
				setZ(i, h);
				setNSWE(NSWE.NSWE, i);
				
				return false;
			}
		}
		
		//It will be saved into a new layer because not found cell lower than new h
		setNSWE(NSWE.NSWE, h, true);
		
		return true;
	}
	
	public NSWE getNSWEforNearestCell(short height)
	{	
		for(byte layer = 0; layer < this.z.length; layer++)
		{		
			// Returns the first layer lower than height+10, scanning from the top.
			if(getZ(layer) < height + 10)
			{				
				return getNSWE(layer);
			}
		}
		
		return NSWE.NONE;
	}
	
	public short getHeightForNearestCell(short height)
	{		
		for(byte layer = 0; layer < this.z.length; layer++)
		{
			if(getZ(layer) < height + 32)
				return getZ(layer);
		}
		
		// If no layer is below height+32, the lowest layer is used.
		return getZ((byte)(this.z.length-1));
	}
	
	public byte getLayerByZ(short nz)
	{
		for(byte i = 0; i < this.z.length; i++)
		{
			if(this.getZ(i) == nz)
				return i;
		}
		
		// No match also returns 0, the same as a match on layer 0.
		return 0;
	}
}
