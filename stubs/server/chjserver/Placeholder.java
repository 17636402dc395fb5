package chjserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** A picture the server has no file for: one solid rectangle, its colour taken from the path. */
public class Placeholder {
	public static byte[] png(String path) throws Exception {
		return png(path, 64, 64, false);
	}

	/** stored: written without compression, so that the file is as large as a photo's of that size. */
	public static byte[] png(String path, int width, int height, boolean stored) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ImageWriter w = ImageIO.getImageWritersByFormatName("png").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		if (stored) {
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionQuality(1f);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream o = ImageIO.createImageOutputStream(out)) {
			w.setOutput(o);
			w.write(null, new IIOImage(img, null, null), p);
		}
		w.dispose();
		return out.toByteArray();
	}
}
