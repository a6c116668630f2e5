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
 * A <code>JLabel</code> that can show images to the user. This class also has
 * several features to zoom or minify the picture after user's will.
 * 
 */
public class ImageLabel extends JLabel {
	/**
	 * image is the original as read. paintedImage is the copy last shown, scaled by percent
	 * relative to image.
	 */
	protected BufferedImage image, paintedImage;
	protected double percent = 1d;

	public ImageLabel() {
		setHorizontalAlignment(CENTER);
	}

	/**
	 * The text is cleared so only the icon shows. image and percent are left unchanged.
	 */
	public void setIcon(Icon icon) {
		super.setText(null);
		super.setIcon(icon);
	}

	/**
	 * Reads the image from a file. The image should be either a GIF image or
	 * a JPEG image.
	 * @param f the file to read the image from
	 * @throws IOException if couldn't read the image from the given place
	 */
	public void readImage(File f) throws IOException {
		// ImageIO.read returns null when no reader can decode the source. The field is overwritten
		// before that check, so a failed read leaves image null. Reading never changes the shown
		// icon, but it drops the copy of the previous image, so the next paint shows this one
		// unscaled.
		image = ImageIO.read(f);
		paintedImage = null;
		percent = 1d;
		if (image == null) {
			throw new IOException();
		}
		else {
			this.setText(null);
		}
	}

	/**
	 * Reads the image from a stream. The image should be either a GIF image or
	 * a JPEG image.
	 * @param is the stream to read the image from
	 * @throws IOException if couldn't read the image from the given place
	 */
	public void readImage(InputStream is) throws IOException {
		image = ImageIO.read(is);
		paintedImage = null;
		percent = 1d;
		if (image == null) {
			throw new IOException();
		}
		else {
			this.setText(null);
		}
	}

	/**
	 * Reads the image from an URL. The image should be either a GIF image or
	 * a JPEG image.
	 * @param url the URL to read the image from
	 * @throws IOException if couldn't read the image from the given place
	 */
	public void readImage(URL url) throws IOException {
		image = ImageIO.read(url);
		paintedImage = null;
		percent = 1d;
		if (image == null) {
			throw new IOException();
		}
		else {
			this.setText(null);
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
	 * @param message The text to display
	 */
	public void removeImage(String message) {
		// Clearing both images makes the scale methods return early and paintImage a no-op until
		// the next read.
		super.setIcon(null);
		super.setText(message);
		image = null;
		paintedImage = null;
	}

	/**
	 * Scales the image by the given factor using bilinear interpolation.
	 */
	public void scale(double percent) {
		if (image == null) {
			return;
		}
		// The factor must be non-zero, because a zero scale makes the transform non-invertible and
		// the AffineTransformOp constructor throws.
		this.percent = percent;
		// scale the image
		AffineTransform tx = new AffineTransform();
		tx.scale(percent, percent);
		AffineTransformOp op = new AffineTransformOp(tx,
			AffineTransformOp.TYPE_BILINEAR
		);
		// With a null destination, filter creates a new image of the scaled size, e.g. 800x600 at
		// 0.5 gives 400x300.
		paintedImage = op.filter(
			image, null
		);
		// paint the image
		paintImage();
	}

	/**
	 * Scales the image so that it fits into the given width and height.
	 * If the picture is smaller than the given bounds, it is shown
	 * at its actual size.
	 */
	public void scaleToBestFit(int width, int height) {
		if (image == null) {
			return;
		}
		// The tighter axis wins. For a 1000x500 image in 400x400, tx is 0.4 and ty is 0.8, so the
		// image is drawn at 0.4 as 400x200. Images are never enlarged.
		double tx = width / (double)image.getWidth(),
		       ty = height / (double)image.getHeight();
		double factor = Math.min(tx, ty);
		if (factor < 1d) {
			scale(factor);
		}
		else {
			// The original is shown as is, without a filtering pass.
			paintedImage = image;
			percent = 1d;
			paintImage();
		}
	}

	/**
	 * Scales the image so that it fits into the given width and height.
	 * If the picture is smaller than the given bounds, it is shown
	 * at its actual size.
	 */
	public void scaleToBestFit(Dimension d) {
		scaleToBestFit(d.width, d.height);
	}

	/**
	 * Scales the image so that it is 100% scaled. This is useful
	 * if the image was changed in height or width (or both).
	 */
	public void scaleToActualSize() {
		// Also after a read, when the icon still shows the previous image.
		if (paintedImage != image) {
			paintedImage = image;
			percent = 1d;
			paintImage();
		}
	}

	/**
	 * Zooms in the image by the given percentage.
	 */
	public void zoomIn(double zoom) {
		// Zoom adds to the factor rather than multiplying it: 0.5 followed by zoomIn(0.25) gives
		// 0.75.
		scale(percent + zoom);
	}

	/**
	 * Zooms out the image by the given percentage.
	 */
	public void zoomOut(double zoom) {
		// Zooming out to zero or below fails in scale, as noted there.
		scale(percent - zoom);
	}

	/**
	 * Sets the label image by the currently painted image.
	 */
	public void paintImage() {
		// If nothing was scaled yet, the original is shown.
		if (paintedImage == null) {
			paintedImage = image;
		}
		if (paintedImage != null) {
			super.setIcon(new ImageIcon(
				toImage(paintedImage)
			));
		}
	}

	/**
	 * Returns the scaled percent of the image. Always 1 if image wasn't
	 * yet set, or if image displays unchanged. Otherwise, it is the
	 * percent applied by <code>scale(...)</code> or <code>zoomIn/Out(...)</code>
	 * methods.
	 */
	public double getPercent() {
		return percent;
	}

	/**
	 * Returns the actual (original) height of the image. If not image set
	 * it returns <code>-1</code>.
	 */
	public int getActualHeight() {
		if (image == null) {
			// -1 means no image is set.
			return -1;
		}
		return image.getHeight();
	}

	/**
	 * Returns the actual (original) width of the image. If not image set
	 * it returns <code>-1</code>.
	 */
	public int getActualWidth() {
		if (image == null) {
			return -1;
		}
		return image.getWidth();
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
