package utils;

import geodata.GeoRegion;
import geodata.Geodata;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * ImageFactory, generates images from active geodataFile
 */
public class ImageFactory {
	
	private static ImageFactory _instance;
	
	public static ImageFactory getInstance(){
		
		if(_instance == null)
			_instance = new ImageFactory();
		
		return _instance;
	}
	
	BufferedImage lastImage;
	String lastLoaded = "";

	private BufferedImage createImage(byte layer){
		return createImage(layer,2048);
	}
	
	/**
	 * createImage
	 * @param layer : Image layer (0 = top)
	 * @param size: size of image in pixels
	 * @return generated image, or null if Geodata is not initialized
	 */
	private BufferedImage createImage(byte layer, int size){
		
		if(!Geodata.getInstance().isInitialized())
			return null;
		
		GeoRegion region = Geodata.getInstance().getRegion();
		
		BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_RGB);
		
		// Each pixel samples one cell of a 2048-cell square. With size 512, d is 4, so pixel
		// (10,3) reads cell (40,12).
		float d = 2048f / size;
		
		for(int y=0;y<size;y++)
			for(int x=0;x<size;x++)
				image.setRGB(x, y, Palette.getColorI(region.getCellAt((int)(x*d), (int)(y*d)).getZ(layer)));
		
		return image;
	}
	
	/**
	 * Returns image of region with specified layer and scale.
	 * If image with specified layer and scale exists, then image is loaded from file.
	 * Otherwise generates image from Geodata and save it for further use
	 * @param layer: layer of image 0 is highest
	 * @param size : size of image in pixels
	 * @param forceCreation: if true then image is always generated from Geodata,
	 *  even if it exists on disk
	 */
	public BufferedImage requestImage(byte layer, int size, boolean forceCreation){
		
		GeoRegion region = Geodata.getInstance().getRegion();
		
		if(region == null)
			return null;

		// The path doubles as the cache key, so each region position, layer and size gets its own
		// file and in-memory entry.
		String newRequest = "./img/Img_[" + region.getX() + "_" + region.getY() + "]_L[" + layer + "]_s[" + size + "].jpg";
		
		// Only the most recently generated image is held in memory. forceCreation skips both this
		// copy and the one on disk.
		if(lastLoaded.equals(newRequest) && !forceCreation){
			return lastImage;
		}		
		
		File file = new File(newRequest);
		
		// An image read from disk is returned without becoming lastImage. A failed read falls
		// through to regeneration.
		if(file.exists() && !forceCreation){//file already exists
			
			   try {
				   BufferedImage img = ImageIO.read(file);
				   System.out.println("ImageFactory: Read image from file: " + file.getName());
				   return img;
			   } catch (Exception e) { }
			
		}
		
		//create image, also when reading the existing file failed
		BufferedImage img = createImage(layer,size);
		
		try {
			// The ./img directory is created on demand. A failed write is only logged, and the
			// image is still returned and remembered.
			file.getParentFile().mkdirs();
			ImageIO.write(img, "jpg", file);		
			System.out.println("ImageFactory: Generated image and saved to file: " + file.getName());
		} catch (Exception e) { System.out.println("blad");}
		
		
		lastImage = img;
		lastLoaded = newRequest;
		return img;
	}
	
	public BufferedImage c6Map(){
		return getImage("mapC6.jpg");		
	}
	
	public BufferedImage l2jLogo(){
		return getImage("l2j.JPG");		
	}
 	
	public BufferedImage ramka(){
		return getImage("ramka.gif");		
	}
	
	public BufferedImage getPointer() {
	  return getImage("pointer.gif");	
	} 	
	
	public BufferedImage getl2jgeo() {
		 return getImage("l2jgeo.gif");	
		} 		
	
	

	
	/**
	 * Get image from directory: ./ikony/
	 * @param f image file name
	 * @return Image
	 */
	private BufferedImage getImage(String f){
		// Stays null when the file is missing or unreadable.
		BufferedImage img = null; 
		
		try{
			img = ImageIO.read(new File("./ikony/" + f));		   
		} catch (Exception e) { }
		
		return img;
	}
	
}
