/*
 * Checks ImageLabel and ImageThumbnailLabel using PNG streams of known sizes made in memory. The
 * size of the label's icon after each call shows which image is displayed and at what scale.
 */
package mvp.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.Test;

public class PictureLabelsTest {
    /**
     * Encodes a blank RGB image of the given size as PNG and returns it as the stream that
     * readImage expects.
     */
    private static InputStream png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static Dimension size(Icon icon) {
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    @Test
    public void imageLabelShowsTheImageReadLastNotTheCopyOfTheOneBefore() throws Exception {
        ImageLabel label = new ImageLabel();
        label.readImage(png(40, 20));
        label.paintImage();
        label.readImage(png(30, 60));
        label.scaleToActualSize();
        // The icon has the second image's size after scaleToActualSize, not the first image
        // painted before it.
        assertEquals(new Dimension(30, 60), size(label.getIcon()));

        label.scale(0.5);
        label.readImage(png(40, 20));
        label.paintImage();
        assertEquals(new Dimension(40, 20), size(label.getIcon()));
        // After scale(0.5), reading a new image shows it at full size with percent back to 1, so
        // readImage resets the scale.
        assertEquals(1d, label.getPercent(), 0);
    }

    @Test
    public void thumbnailFitsItsPreferredSizeAndWithNoneShowsTheImageAsItIs() throws Exception {
        ImageThumbnailLabel label = new ImageThumbnailLabel();
        label.readImage(png(40, 20));
        // With no preferred size set, the icon keeps the image's own size, even for the larger 80
        // by 80 image.
        assertEquals(new Dimension(40, 20), size(label.getIcon()));
        label.readImage(png(80, 80));
        assertEquals(new Dimension(80, 80), size(label.getIcon()));

        label.setPreferredSize(new Dimension(50, 50));
        label.readImage(png(100, 40));
        // A 100 by 40 image fit into 50 by 50 is scaled by 0.5 to 50 by 20, keeping its
        // proportions.
        assertEquals(new Dimension(50, 20), size(label.getIcon()));
    }
}
