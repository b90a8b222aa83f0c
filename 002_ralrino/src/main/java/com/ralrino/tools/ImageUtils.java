/*
 * Copies pixel bytes between decoded pictures and images of type TYPE_3BYTE_BGR, which keep three
 * bytes per pixel in blue, green, red order.
 */
package com.ralrino.tools;

import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Converts between decoded pictures (packed BGR) and images.
 */
public class ImageUtils {

    public static BufferedImage convert(IVideoPicture picture) {
        BufferedImage image = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        // Copies exactly width times height times 3 bytes, so the picture's data must already be
        // packed BGR with no row padding.
        System.arraycopy(picture.getData().getByteArray(0, pixels.length), 0, pixels, 0, pixels.length);
        return image;
    }

    public static IVideoPicture convert(IPixelFormat.Type pixelType, BufferedImage image, long timestamp) {
        BufferedImage bgr = image;
        // Other image types are first drawn onto a new BGR image so that the bytes come out in one
        // layout.
        if (image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
            bgr = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            bgr.getGraphics().drawImage(image, 0, 0, null);
        }
        byte[] pixels = ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData();
        // The bytes go in unchanged, so pixelType has to describe that packed BGR layout.
        IVideoPicture picture = IVideoPicture.make(pixelType, image.getWidth(), image.getHeight());
        picture.getData().put(pixels, 0, 0, pixels.length);
        picture.setTimeStamp(timestamp);
        return picture;
    }
}
