package com.ralrino.media.editor;

import com.ralrino.tools.ImageUtils;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class PreviewPlayerUtils {

    /**
     * add "in-screen" overlay image
     *
     * @param picture
     * @param imagePath
     * @return picture with the added image
     * @throws Exception
     */
    public static IVideoPicture addImageOverlay(IVideoPicture picture, String imagePath) throws Exception {
        return addImageOverlay(picture, imagePath, false);
    }

    /**
     * add "stand alone" image (lower resolution usually)
     * so you need to fill the screen behind
     *
     * @param picture
     * @param imagePath
     * @return picture with the added image
     * @throws Exception
     */
    public static IVideoPicture addStandAloneImageOverlay(IVideoPicture picture, String imagePath) throws Exception {
        return addImageOverlay(picture, imagePath, true);
    }

    private static IVideoPicture addImageOverlay(IVideoPicture picture, String imagePath, boolean standAlone) throws Exception {
        File imageFile = new File(imagePath);
        BufferedImage in = ImageIO.read(imageFile);
        BufferedImage image = ImageUtils.convert(picture);
        Graphics2D graphics = image.createGraphics();
        // Standalone images are drawn over black, so the original frame does not show around a
        // smaller image.
        if (standAlone) {
            graphics.setColor(Color.BLACK);
            graphics.fill(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        }
        // Centres the image on the frame. A 1280-wide frame and a 400-wide image put the left edge
        // at 640 - 200 = 440. A larger image gets a negative offset and is clipped.
        graphics.drawImage(in, image.getWidth() / 2 - in.getWidth() / 2, image.getHeight() / 2 - in.getHeight() / 2, in.getWidth(), in.getHeight(), null);
        graphics.dispose();
        // The original pixel type and timestamp are kept, so the picture keeps its place in the
        // stream.
        return ImageUtils.convert(picture.getPixelType(), image, picture.getTimeStamp());
    }

}
