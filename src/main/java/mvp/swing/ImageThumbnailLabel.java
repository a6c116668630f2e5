package mvp.swing;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * This label component contains an image thumbnail, which is scaled
 * so that everything of the image is displayed. It cannot be zoomed.
 * 
 */
public class ImageThumbnailLabel extends JLabel {
	public ImageThumbnailLabel() {
		super();
		setHorizontalAlignment(CENTER);
	}

	/**
	 * Reads the image from a file. The image should be either a GIF image or
	 * a JPEG image.
	 * @param f the file to read the image from
	 * @throws IOException if couldn't read the image from the given place
	 */
	public void readImage(File f) throws IOException {
		// The text is cleared before reading, so a failed read removes the text but keeps the
		// previous icon.
		super.setText(null);
		BufferedImage bi = ImageIO.read(f);
		if (bi == null) {
			throw new IOException();
		}
		else {
			scaleToBestFit(bi);
		}
	}

	/**
	 * Reads the image from a stream. The image should be either a GIF image or
	 * a JPEG image.
	 * @param is the stream to read the image from
	 * @throws IOException if couldn't read the image from the given place
	 */
	public void readImage(InputStream is) throws IOException {
		super.setText(null);
		BufferedImage bi = ImageIO.read(is);
		if (bi == null) {
			throw new IOException();
		}
		else {
			scaleToBestFit(bi);
		}
	}

	/**
	 * Reads the image from an URL. The image should be either a GIF image or
	 * a JPEG image.
	 * @param url the URL to read the image from
	 * @throws IOException if couldn't read the image from the given place
	 */
	public void readImage(URL url) throws IOException {
		super.setText(null);
		BufferedImage bi = ImageIO.read(url);
		if (bi == null) {
			throw new IOException();
		}
		else {
			scaleToBestFit(bi);
		}
	}

	/**
	 * Removes the previously read (and set) image, setting no text.
	 */
	public void removeImage() {
		this.removeImage(null);
	}

	/**
	 * Removes the previously read (and set) image, setting the given text.
	 * @param message The message
	 */
	public void removeImage(String message) {
		// No image is kept in a field, so only the icon and text change.
		super.setIcon(null);
		super.setText(message);
	}

	/**
	 * Sets the icon to be displayed, clearing the text.
	 */
	public void setIcon(Icon icon) {
		super.setText(null);
		super.setIcon(icon);
	} 

	/**
	 * Scales the <code>BufferedImage</code> so that everything of it
	 * is displayed inside the label.
	 * @param image Image to scale
	 */
	protected void scaleToBestFit(BufferedImage image) {
 		// The bounds are the preferred size set on the label. With none set, the preferred size
 		// would follow the icon shown (none at first, giving a zero factor that makes the
 		// transform throw), so the image is shown at actual size instead.
 		Dimension d = super.getPreferredSize();
		double tx = d.getWidth() / image.getWidth(),
		       ty = d.getHeight() / image.getHeight();
		// Example: with a preferred size of 100x100 and a 400x200 image, the factor is 0.25,
		// giving 100x50. Smaller images are shown at actual size.
		double factor = Math.min(tx, ty);
		if (isPreferredSizeSet() && factor < 1d) {
			scale(image, factor);
		}
		else {
			paintImage(image);
		}
	}

	/**
	 * Scales the image by the given factor using bilinear interpolation.
	 * This method also sets the image.
	 */
	protected void scale(BufferedImage image, double percent) {
		// scale the image
		AffineTransform tx = new AffineTransform();
		tx.scale(percent, percent);
		AffineTransformOp op = new AffineTransformOp(tx,
			AffineTransformOp.TYPE_BILINEAR
		);
		// paint
		paintImage(
			op.filter(image, null)
		);
	}

	/**
	 * Sets the label image by the image given.
	 * @param image Image to set
	 */
	protected void paintImage(BufferedImage image) {
		super.setIcon(new ImageIcon(
			toImage(image)
		));
	} 

	/**
	 * Converts a <code>BufferedImage</code> to a <code>java.awt.Image</code>
	 * type.
	 * @param bufferedImage Image to convert
	 * @return Actual Image
	 */
	protected static Image toImage(BufferedImage bufferedImage) {
		return Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource());
	}
}
