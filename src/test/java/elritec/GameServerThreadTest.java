/*
 * game server positions over a socket edit the loaded region. The test opens a region, constructs
 * GameServerThread, connects on loopback port 2109, sends four positions, closes the socket, waits
 * for the thread to end, then checks block types, heights and layers.
 */
package elritec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import geodata.BlockType;
import geodata.GeoRegion;
import geodata.Geodata;
import geodata.NSWE;
import geodata.RegionFile;

import java.io.DataOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameServerThreadTest
{
	@TempDir
	File dir;
	
	// flat ground at 992, a complex block (5,5) at 304
	@Test
	void gmPositionsAddHeightsAndChangeBlockTypes() throws Exception
	{
		Geodata.getInstance().setFile(RegionFile.l2j(dir, 20, 20, (short)1000, Map.of(5 * 256 + 5, RegionFile.block(RegionFile.cell(304, NSWE.SWE)))));
		GameServerThread thread = new GameServerThread();
		Socket s = null;
		// retries every 50 ms, 101 tries at most, until the listener accepts.
		for(int i = 0; s == null; i++)
		{
			try
			{
				s = new Socket(InetAddress.getLoopbackAddress(), 2109);
			}
			catch(ConnectException e)
			{
				if(i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
		// block x, block y, cell x, cell y, z: the game server's bytes
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		// e.g. block 10, 10 with cell 1, 2 is grid cell 81, 82, and block 200, 201 with cell 3, 4
		// is cell 1603, 1612.
		int[][] positions = {{10, 10, 1, 2, 496}, {5, 5, 0, 0, 800}, {5, 5, 1, 1, 320}, {200, 201, 3, 4, 96}};
		for(int[] p : positions)
		{
			out.write(new byte[] {(byte)p[0], (byte)p[1], (byte)p[2], (byte)p[3]});
			// writeShort sends the z in two bytes, high byte first.
			out.writeShort(p[4]);
		}
		s.close();
		// closing the socket must end the thread within 5 seconds.
		thread.join(5000);
		assertFalse(thread.isAlive());
		
		GeoRegion gr = Geodata.getInstance().getRegion();
		assertEquals(BlockType.COMPLEX, gr.getBlockTypeAt((short)10, (short)10));
		assertEquals(496, gr.getCellAt(81, 82).getZ((byte)0));
		assertEquals(BlockType.MULTILEVEL, gr.getBlockTypeAt((short)5, (short)5));
		// the complex block became multilevel: 800 is added as layer 0 above the old 304, while
		// 320 at cell 41, 41 replaces that cell's 304 in layer 0.
		assertEquals(2, gr.getCellAt(40, 40).getLayers());
		assertEquals(800, gr.getCellAt(40, 40).getZ((byte)0));
		assertEquals(304, gr.getCellAt(40, 40).getZ((byte)1));
		assertEquals(320, gr.getCellAt(41, 41).getZ((byte)0));
		assertEquals(BlockType.COMPLEX, gr.getBlockTypeAt((short)200, (short)201));
		assertEquals(96, gr.getCellAt(1603, 1612).getZ((byte)0));
	}
}
