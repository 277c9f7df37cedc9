/*
 * Runs a daemon thread that accepts one TCP connection on port 2109 and reads six-byte position
 * records from it until the stream ends. Each record holds block x, block y, cell x, cell y and a
 * 16-bit z. It raises the matching cell of the current Geodata region: a FLAT block becomes
 * COMPLEX first, and a COMPLEX block becomes MULTILEVEL when the cell gains a layer. The
 * constructor starts the thread itself.
 */
package elritec;

import geodata.BlockType;
import geodata.GeoBlock;
import geodata.GeoCell;
import geodata.GeoRegion;
import geodata.Geodata;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServerThread extends Thread
{
	int port = 2109;

	ServerSocket serverSocket;
	Socket clientConnection;

	private InputStream _in;
	private OutputStream _out;
	private BufferedOutputStream _oFile;

	boolean active = true;
	private GeoRegion gr = Geodata.getInstance().getRegion();

	public GameServerThread()
	{
		try
		{
			File f = new File("gs.txt");

			if(!f.exists())
				f.createNewFile();
		}
		catch (Exception e)
		{
		}
		setDaemon(true);
		start();
	}

	public short readShort() throws IOException
	{
		// Big-endian: the first byte read is the high one, so 0x01 then 0x2C gives 300.
		return (short) ((_in.read() << 8) | _in.read());
	}

	@Override
	public void run()
	{
		try
		{
			serverSocket = new ServerSocket(port);
			System.out.println("Listening for gameserver");

			Socket clientConnection = serverSocket.accept();
			System.out.println("Connection from " + clientConnection.getRemoteSocketAddress());

			_in = clientConnection.getInputStream();
			_out = clientConnection.getOutputStream();

			while(active)
			{
				readGmPosition();
			}
		}
		catch (IOException e)
		{
			System.out.println("Couldn't bind socket.");
		}
	}

	public void readGmPosition() throws IOException
	{
		int firstByte = _in.read();
		// end of stream
		if(firstByte == -1)
		{
			active = false;
			return;
		}
		byte bx = (byte) firstByte;
		byte by = (byte) _in.read();
		byte cx = (byte) _in.read();
		byte cy = (byte) _in.read();
		short z = readShort();

		// Block coordinates are read as unsigned bytes, so a raw -1 becomes 255; cell coordinates
		// stay signed.
		short blockX = (short) ((bx < 0) ? 256 + bx : bx);
		short blockY = (short) ((by < 0) ? 256 + by : by);

		GmPosition gmPos = new GmPosition(blockX, blockY, cx, cy, z);

		// The region may not be loaded when the thread is created, so it is looked up again;
		// records arriving without one are dropped.
		if(gr == null)
			gr = Geodata.getInstance().getRegion();
		if(gr == null)
		{
			System.out.println("GR null.");
			return;
		}
		handleGmPos(gmPos);
	}

	private void handleGmPos(GmPosition p)
	{
		GeoBlock block = gr.getBlock(p.bx, p.by);
		// A FLAT block has a single cell, so it is converted before getCell, using the received z
		// as its height.
		if(block.getType() == BlockType.FLAT)
			block.changeType(BlockType.COMPLEX, p.z);

		GeoCell cell = block.getCell(p.cx, p.cy);
		boolean newL = cell.addZ(p.z);
		if(newL && block.getType() == BlockType.COMPLEX)
			block.changeType(BlockType.MULTILEVEL, (short) 0);
	}
}
