/*
 * Checks that ImageFactory draws a layer with the colours from paletteImg.txt and keeps that image
 * for unforced requests. A forced request redraws it and saves it as a jpg under img/, which later
 * requests read back. The region kept by Geodata is edited in place between requests, so each
 * check shows whether the image was drawn again.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geodata.GeoRegion;
import geodata.Geodata;
import geodata.NSWE;
import geodata.RegionFile;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageFactoryTest {
	
	@TempDir
	File dir;
	
	/**
	 * Lives in the working directory, which the test overwrites and then restores.
	 */
	static Path palette = Path.of("paletteImg.txt");
	static byte[] ownPalette;
	
	// an image palette of three colours: black, red, blue; a palette already there is put back afterwards
	@BeforeAll
	static void palette() throws Exception {
		if (Files.exists(palette))
			ownPalette = Files.readAllBytes(palette);
		Files.writeString(palette, "0 0 0\n255 0 0\n0 0 255\n");
	}
	
	@AfterAll
	static void ownPalette() throws Exception {
		if (ownPalette != null)
			Files.write(palette, ownPalette);
		else
			Files.delete(palette);
	}
	
	// flat ground at 992 and block (0,0) at 96; the test lowers blocks to 96, 16 by 16 of them at a time
	@Test
	void forcedRequestShowsEditedCellsAndImagesAreKeptInImgAndReadBack() throws Exception {
		Geodata.getInstance().setFile(RegionFile.l2j(dir, 23, 23, (short)1000, Map.of(0, RegionFile.block(RegionFile.cell(96, NSWE.NSWE)))));
		GeoRegion gr = Geodata.getInstance().getRegion();
		Palette.setV(gr.getZMin((byte)0), gr.getZMax((byte)0));
		File img = new File("img");
		// Deletes in reverse path order, so files go before their directories and the jpg checked
		// below is one this test writes.
		if(img.exists())
			Files.walk(img.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		
		ImageFactory f = ImageFactory.getInstance();
		// At 256 pixels each block is one pixel, so (108,108) is a ground block and (0,0) is block
		// (0,0) at 96.
		BufferedImage before = f.requestImage((byte)0, 256, true);
		int ground = before.getRGB(108, 108);
		int low = before.getRGB(0, 0);
		assertEquals(0xff0000, ground & 0xffffff);
		assertEquals(0, low & 0xffffff);
		lower(gr, 100);
		// An unforced request of the same size returns the kept image, without the edit.
		assertSame(before, f.requestImage((byte)0, 256, false));
		BufferedImage after = f.requestImage((byte)0, 256, true);
		assertEquals(low, after.getRGB(108, 108));
		assertTrue(new File("img/Img_[23_23]_L[0]_s[256].jpg").exists());
		
		// read back from img/ (a jpg), not made again: the second edit doesn't show
		lower(gr, 150);
		// A request of another size comes between the two 256 requests. The 256 image then matches
		// the jpg, with pixel (158,158) still ground although blocks 150 to 165 were lowered.
		f.requestImage((byte)0, 128, false);
		BufferedImage read = f.requestImage((byte)0, 256, false);
		assertClose(low, read.getRGB(108, 108));
		assertClose(ground, read.getRGB(158, 158));
	}
	
	/**
	 * Sets cell (0,0) of layer 0 to 96 in each block of the 16 by 16 square starting at (from,
	 * from).
	 */
	static void lower(GeoRegion gr, int from) {
		for(short x = (short)from; x < from + 16; x++)
			for(short y = (short)from; y < from + 16; y++)
				gr.getBlock(x, y).getCell((byte)0, (byte)0).setZ((byte)0, (short)96);
	}
	
	/**
	 * JPEG compression shifts colours a little, so two colours match when their channel
	 * differences sum to under 24.
	 */
	static void assertClose(int expected, int actual) {
		Color e = new Color(expected);
		Color a = new Color(actual);
		assertTrue(Math.abs(e.getRed() - a.getRed()) + Math.abs(e.getGreen() - a.getGreen()) + Math.abs(e.getBlue() - a.getBlue()) < 24,
			e + " != " + a);
	}
}
