package pathnode;

import java.nio.ByteBuffer;
import java.util.ArrayList;

// the nodes of one block, one for each layer
public class MultiNode
{
	private ArrayList<Node> nodes = new ArrayList<Node>();
	
	public void createNode(short height)
	{
		nodes.add(new Node(height));
	}
	
	public byte getSize()
	{
		return (byte)nodes.size();
	}
	
	public Node getNode(byte i)
	{
		return nodes.get(i);
	}
	
	// node count, then 10 bytes for each node
	public void getData(ByteBuffer buf)
	{
		buf.put(getSize());
		for(Node node : nodes)
			node.getData(buf);
	}
}
