/*
 * Palette maps terrain heights to colours using two palettes that the static initializer loads
 * once, from paletteEdit.txt and paletteImg.txt. When a file is missing, empty or malformed, the
 * built-in tables are used instead. getColorI blends linearly between neighbouring image-palette
 * entries and returns a packed RGB int, while getColor picks one discrete Color from the editor
 * palette. Both scale z against the shared static zmin and diff, which stay 0 and 1 until setV is
 * called.
 */
package utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

public class Palette { //TODO : dodac do edytora mozliwosc edytowania palety z poziomu edytora
	
	/**
	 * Selects both which file loadPalette reads and which static array it fills: colors for the
	 * editor palette, paleta for the image palette.
	 */
	enum PaletteType {
		IMAGE_PALETTE,
		EDITOR_PALETETE
	}
	
	private static short zmin=0;
	private static short diff=1;
	
	private static Color[] colors;
	private static short[][] paleta;
	private static boolean weirdmode = false;

	static{
		loadPalette(PaletteType.EDITOR_PALETETE);
		loadPalette(PaletteType.IMAGE_PALETTE);
		
		System.out.println("Palette: Loaded Editor palette: " + colors.length + " colors");
		System.out.println("Palette: Loaded Img palette: " + paleta.length + " colors");
	}
	
	/**
	 * Sets weirdmode
	 * @param v true or false
	 */
	public static void setWeirdMode(boolean v){
		weirdmode=v;
	}
	
	/**
	 * Stores the height range used by both colour lookups; for example, setV(100,300) gives zmin
	 * 100 and diff 200.
	 */
	public static void setV(short min,short max){
		zmin = min;
		diff = (short)(max-min);	
		// A zero span is forced to 1 so the later divisions by diff never divide by zero.
		if(diff==0){
			diff=1;
		}
	}
	/**
	 * Get color for specified z
	 * @param z height
	 * @return color
	 */
	public static int getColorI(short z){
		// Heights below the range map to 0, which is black.
		if(z<zmin)
			return 0;
		short r=0;
		short g=0;
		short b=0;
		
		// dif is the height span covered by one step between palette entries, computed by integer
		// division: with diff 200 and 28 entries, dif = 200/27 = 7, so z = 150 gives pozycja =
		// 50/7 ≈ 7.14.
		short dif = diff;
		dif /= paleta.length-1;
		float pozycja =(float)(z-zmin)/dif;
		
		// Clamping keeps index+1 inside the array, so any height at or above the top yields
		// exactly entry length-2, because dec is then 0.
		if(pozycja>paleta.length-2)
			pozycja = paleta.length-2;
				
		short r1,r2,g1,g2,b1,b2;
		
		r1 = paleta[(int)pozycja][0];
		r2 = paleta[(int)pozycja+1][0];
		
		g1 = paleta[(int)pozycja][1];
		g2 = paleta[(int)pozycja+1][1];
		
		b1 = paleta[(int)pozycja][2];
		b2 = paleta[(int)pozycja+1][2];
		
		// dec is the fraction between the two entries; continuing the example, entries 7 and 8
		// give g = 196 + 0.14*(144-196) ≈ 188.
		float dec = pozycja - (int)pozycja;
		
		r = (short)(r1 + dec * (r2-r1)); 
		g = (short)(g1 + dec * (g2-g1));
		b = (short)(b1 + dec * (b2-b1)); 
		
		// Packs the channels as 0xRRGGBB, the layout BufferedImage.TYPE_INT_RGB expects from
		// setRGB.
		return r << 16 | g << 8 | b;
	}
	
	/**
	 * Get Color for specified z
	 * @param z height
	 * @return color
	 */
	public static Color getColor(short z){
		
		if(z<zmin) return Color.black;
		
		float z1 = (float)(z - zmin);		
		short diff1 = diff;		
		
		// In weird mode the range is cut to a tenth and z wraps modulo it, so the colours cycle
		// ten times across the range: with diff 200, diff1 is 20, and z-zmin = 45 becomes 5,
		// giving 5/20*20 colours = index 5.
		if(weirdmode){
			diff1 /= 10;		
			z1 %=	diff1;	
		}
		z1/=diff1;		
		
		z1*=colors.length;
		
		int c = (int)z1;
		
		// Heights at or above zmin+diff would index past the end, so they take the last colour.
		if(c>colors.length-1)
			c=colors.length-1;
		
		return colors[c];
	}
	
	/**
	 * Reads the file twice, first counting the lines that are neither empty nor starting with #,
	 * to size the array, then parsing each such line as three space-separated shorts r g b.
	 */
	private static void loadPalette(PaletteType pType){		
		
		LineNumberReader lnr = null;
		
		try{

			String line = null;
			File paletteFile;
			
			if(pType == PaletteType.EDITOR_PALETETE)		
				paletteFile = new File("paletteEdit.txt");	
			else
				paletteFile = new File("paletteImg.txt");
			
			lnr = new LineNumberReader(new BufferedReader(new FileReader(paletteFile)));
			
			byte paletteSize = 0;
			
			while((line=lnr.readLine())!=null){
				if(!(line.equals("")||line.startsWith("#")))//line is not empty nor comment									
					paletteSize++;
			}
			
			// An empty file, or one holding only comments, falls back to the defaults.
			if(paletteSize == 0){
				System.out.println("Palette: Empty palette" + (pType == PaletteType.EDITOR_PALETETE ? "Edit": "Img") + ".txt file. Using default palette.");
				initializeDefaultPalette(pType);
				return;
			}
			
			if(pType == PaletteType.EDITOR_PALETETE)
				colors = new Color[paletteSize];
			else
				paleta = new short[paletteSize][3];
			
			// A fresh reader restarts from the first line for the second pass.
			lnr = new LineNumberReader(new BufferedReader(new FileReader(paletteFile)));
			
			int i=0;
			while((line=lnr.readLine())!=null){
				if(!(line.equals("")||line.startsWith("#"))){					
					// Fewer than three fields, or non-numeric text, throws and lands in the catch
					// below; for the editor palette, Color also throws on values outside 0-255.
					short r = Short.parseShort(line.split(" ")[0]);
					short g = Short.parseShort(line.split(" ")[1]);
					short b = Short.parseShort(line.split(" ")[2]);
					if(pType == PaletteType.EDITOR_PALETETE)
						colors[i] = new Color(r,g,b);
					else{						
						paleta[i][0] = r;
						paleta[i][1] = g;
						paleta[i][2] = b;
					}
					i++;								
				}
			}			
		} catch(Exception e){
			// A null reader means opening the file failed; either way the whole palette, including
			// any partly filled array, is replaced by the defaults.
			if(lnr != null){
				System.out.println("Palette: Wrong format in palette" + (pType == PaletteType.EDITOR_PALETETE?"Edit" : "Img") + ".txt file. Using default palette");
				initializeDefaultPalette(pType);
			}else{
				System.out.println("Palette: No palette" + (pType == PaletteType.EDITOR_PALETETE ? "Edit" : "Img") + ".txt file. Using standard palette");
				initializeDefaultPalette(pType);
			}
		} finally{
			// lnr may be null here; the resulting exception is swallowed.
			try{
				lnr.close();
			}catch(Exception e){}
		}		
	}
	
	/**
	 * Built-in fallbacks: 20 editor colours running from dark blue through green to yellow, and 28
	 * RGB rows for the image palette.
	 */
	private static void initializeDefaultPalette(PaletteType pType){
		
		if(pType == PaletteType.EDITOR_PALETETE){
		
			colors = new Color[20];
			colors[ 0] = new Color(  20,  20, 100);
			colors[ 1] = new Color(  20,  20, 150);
			colors[ 2] = new Color(  50,  50, 150);
			colors[ 3] = new Color(  50,  50, 200);
			colors[ 4] = new Color(  50,  80, 220);
			colors[ 5] = new Color(  50, 140, 220);
			colors[ 6] = new Color(  50, 180, 200);
			colors[ 7] = new Color(  50, 200, 180);
			colors[ 8] = new Color(  50, 220, 140);
			colors[ 9] = new Color(  50, 220,  80);
			colors[10] = new Color(  60, 220,  60);
			colors[11] = new Color(  60, 240,  40);
			colors[12] = new Color(  60, 240,  10);
			colors[13] = new Color(  80, 240,  10);
			colors[14] = new Color( 100, 240,   0);
			colors[15] = new Color( 120, 220,   0);
			colors[16] = new Color( 150, 200,   0);
			colors[17] = new Color( 170, 200,   0);
			colors[18] = new Color( 180, 200,  20);
			colors[19] = new Color( 200, 200,  20);
		
		}else{
			paleta = new short[28][3];
			
			paleta[ 0][0] = 160; 	paleta[ 0][1] = 160; 	paleta[ 0][2] = 192;
        	paleta[ 1][0] = 224; 	paleta[ 1][1] = 160; 	paleta[ 1][2] = 255;
        	paleta[ 2][0] = 255; 	paleta[ 2][1] = 255; 	paleta[ 2][2] = 255;
        	paleta[ 3][0] = 144; 	paleta[ 3][1] = 144; 	paleta[ 3][2] = 255;
        	paleta[ 4][0] = 112; 	paleta[ 4][1] = 128; 	paleta[ 4][2] = 144;
        	paleta[ 5][0] = 112; 	paleta[ 5][1] = 192; 	paleta[ 5][2] = 224;
        	paleta[ 6][0] = 224; 	paleta[ 6][1] = 255; 	paleta[ 6][2] = 255;
        	paleta[ 7][0] = 112; 	paleta[ 7][1] = 196; 	paleta[ 7][2] = 196;
        	paleta[ 8][0] = 112; 	paleta[ 8][1] = 144; 	paleta[ 8][2] = 112;
        	paleta[ 9][0] =  96; 	paleta[ 9][1] = 225; 	paleta[ 9][2] = 192;
        	paleta[10][0] = 232; 	paleta[10][1] = 255; 	paleta[10][2] = 248;
        	paleta[11][0] = 128; 	paleta[11][1] = 216; 	paleta[11][2] =  96;
        	paleta[12][0] =  80; 	paleta[12][1] = 128; 	paleta[12][2] =  80;
        	paleta[13][0] = 128; 	paleta[13][1] = 208; 	paleta[13][2] = 128;
        	paleta[14][0] = 248; 	paleta[14][1] = 255; 	paleta[14][2] = 232;
        	paleta[15][0] = 192; 	paleta[15][1] = 224; 	paleta[15][2] =   0;
        	paleta[16][0] = 128; 	paleta[16][1] = 128; 	paleta[16][2] =  64;
        	paleta[17][0] = 240; 	paleta[17][1] = 224; 	paleta[17][2] =   0;
        	paleta[18][0] = 255; 	paleta[18][1] = 255; 	paleta[18][2] = 232;
        	paleta[19][0] = 255; 	paleta[19][1] = 160; 	paleta[19][2] =   0;
        	paleta[20][0] = 160; 	paleta[20][1] = 128; 	paleta[20][2] = 112;
        	paleta[21][0] = 255; 	paleta[21][1] =  96; 	paleta[21][2] =  96;
        	paleta[22][0] = 255; 	paleta[22][1] = 240; 	paleta[22][2] = 240;
        	paleta[23][0] = 255; 	paleta[23][1] =  64; 	paleta[23][2] = 160;
        	paleta[24][0] = 128; 	paleta[24][1] =  64; 	paleta[24][2] = 128;
        	paleta[25][0] = 255; 	paleta[25][1] = 128; 	paleta[25][2] = 255;
        	paleta[26][0] = 255; 	paleta[26][1] = 255; 	paleta[26][2] = 255;
        	paleta[27][0] = 128; 	paleta[27][1] = 128; 	paleta[27][2] = 255;
		}
	}
}
