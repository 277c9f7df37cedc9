/*
 * Eight compass directions, clockwise from north, matching Node's link order.
 */
package pathnode;

public enum Direction
{
	N, NE, E, SE, S, SW, W, NW
}
