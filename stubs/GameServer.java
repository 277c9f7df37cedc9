// Stand-in for the Lineage II game server, not the real one: it connects to GeoEditor's
// game-server port (2109, File > Listen for game server), sends the GM positions it is given
// in the editor's byte layout and closes. The editor takes one such connection a listen.
// Run: java stubs/GameServer.java bx by cx cy z [bx by cx cy z ...]
//  or: with no arguments, one "bx by cx cy z" line on standard input a position, sent as it comes.
// The editor's host: -Dgeoeditor.host=<host>, this machine by default.

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class GameServer
{
	public static void main(String[] args) throws Exception
	{
		String host = System.getProperty("geoeditor.host", "localhost");
		try(Socket s = new Socket(host, 2109))
		{
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			if(args.length > 0)
				send(out, String.join(" ", args));
			else
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for(String line; (line = in.readLine()) != null;)
					send(out, line);
			}
		}
	}
	
	// block x, block y, cell x, cell y: a byte each; z: a big-endian short
	private static void send(DataOutputStream out, String positions) throws IOException
	{
		String[] v = positions.trim().split("\\s+");
		for(int i = 0; i + 4 < v.length; i += 5)
		{
			for(int k = i; k < i + 4; k++)
				out.writeByte(Integer.parseInt(v[k]));
			out.writeShort(Integer.parseInt(v[i + 4]));
			System.out.println("sent [" + v[i] + "," + v[i + 1] + "][" + v[i + 2] + "," + v[i + 3] + "] z: " + v[i + 4]);
		}
		out.flush();
	}
}
