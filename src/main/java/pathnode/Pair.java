package pathnode;

// cell position moved by the walk between two nodes
public class Pair
{
	private int x;
	private int y;
	
	public Pair(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void increaseX()
	{
		x++;
	}
	
	public void decreaseX()
	{
		x--;
	}
	
	public void increaseY()
	{
		y++;
	}
	
	public void decreaseY()
	{
		y--;
	}
}
