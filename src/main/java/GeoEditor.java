/*
 * Entry point: startup consists solely of obtaining the GeoEditorWindow singleton.
 */
import gui.GeoEditorWindow;

public class GeoEditor
{
	
	public static void main(String[] args)
	{
		GeoEditorWindow.getInstance();
	}
}
