/*
 * Enumerates every combination of four direction bits, E 1, W 2, S 4 and N 8, plus FAKE for values
 * outside that set. getByVal maps a raw value back to its constant, and contains tests whether one
 * combination includes another.
 */
package geodata;

public enum NSWE
{
	NONE (0x0), E (0x1), W (0x2), S (0x4), N (0x8),
	WE (0x1|0x2),
	SE (0x1|0x4),
	SW (0x2|0x4),
	SWE (0x1|0x2|0x4),
	NE (0x1|0x8),
	NW (0x2|0x8),
	NWE (0x1|0x2|0x8),
	NS (0x4|0x8),
	NSE (0x1|0x4|0x8),
	NSW (0x2|0x4|0x8),
	NSWE (0x1|0x2|0x4|0x8),
	FAKE (0x0|0x10); // fake value
	
	short val;
	public short getValue()
	{
		return val;
	}
	
	NSWE(int v)
	{
		// Every value fits in a byte, so the narrowing cast leaves it unchanged.
		val = (byte) v;
	}
	
	/**
	 * Linear search; a value with no matching constant, such as 0x20, yields FAKE.
	 */
	public static NSWE getByVal(short v)
	{
		for (NSWE value : NSWE.values())
		{
			if (value.val == v)
				return value;
		}
		return FAKE;
	}
	
	/**
	 * Equality or NSWE as the receiver means true. One- and two-direction arguments are checked
	 * against each constant holding those bits. Other arguments fall to default, which accepts
	 * only NONE, so NWE.contains(NSWE) is false.
	 */
	public boolean contains (NSWE v)
	{
		if (this == v || this == NSWE)
			return true;
		
		switch (v)
		{
		case E:
			if (this == NE || this == SE || this == WE || this == NWE || this == NSE || this == SWE)
				return true;
			break;
		case W:
			if (this == WE || this == SW || this == NW || this == NWE || this == SWE || this == NSW)
				return true;
			break;
		case S:
			if (this == SE || this == NS || this == SW || this == NSW || this == NSE || this == SWE)
				return true;
			break;
		case N:
			if (this == NE || this == NS || this == NW || this == NWE || this == NSE || this == NSW)
				return true;
			break;
		case WE:
			if (this == NWE || this == SWE)
				return true;
			break;
		case SE:
			if (this == NSE || this == SWE)
				return true;
			break;
		case SW:
			if (this == NSW || this == SWE)
				return true;
			break;
		case NE:
			if (this == NWE || this == NSE)
				return true;
			break;
		case NW:
			if (this == NWE || this == NSW)
				return true;
			break;
		case NS:
			if (this == NSE || this == NSW)
				return true;
			break;
		default:
			return v == NONE;
		}
		return false;
	}
}
