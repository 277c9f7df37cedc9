package geodata;

/**
 * changeType converts the cell storage of a GeoBlock between these forms.
 */
public enum BlockType
{
	FLAT,		//one cell for the whole block.
	COMPLEX,	//8x8 cells. No multiple Z layer.
	MULTILEVEL	//8x8 cells. Has multiple Z layer.
}
