package utils;

import java.io.File;

public class ExtensionUtils {
	
	/**
	 * @return true for a *.l2j file, false for *.dat
	 */
	public static boolean isL2j(File f){
		return f.getName().toLowerCase().endsWith(".l2j");
	}
}
