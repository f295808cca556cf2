/*
 * Image helpers over java.awt BufferedImage: bicubic scaling, splitting an image into equal
 * strips, and decoding raw little-endian pixel bytes into row-major ARGB ints.
 */
package unnamed;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;


public final class ImageUtils {
    
    
    
    /**
     * Returns null for null, and the same instance when the size already matches. Otherwise it
     * scales by newWidth/w and newHeight/h into a new image; 200x100 to 100x100 uses factors 0.5
     * and 1.0.
     */
    public static BufferedImage scale(final BufferedImage image, final int newWidth, final int newHeight) {
        if(image == null) {
            return null;
        }
        //
        final int w = image.getWidth();
        final int h = image.getHeight();
        if(w == newWidth && h == newHeight) {
            return image;
        }
        //
        final AffineTransform at = AffineTransform.getScaleInstance(((double)newWidth / w), ((double)newHeight / h));
        final RenderingHints rh = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        final AffineTransformOp scaleOp = new AffineTransformOp(at, rh);
        return scaleOp.filter(image, null);
    }
    
    
    
    /**
     * Strip width is width / out.length, so leftover columns are left out: width 10 into 3 strips
     * starts strips at x = 0, 3, 6, and column 9 is in none. The subimages share pixel data with
     * image.
     */
    public static BufferedImage[] splitHorizontal(final BufferedImage[] out, final BufferedImage image) {
        final int sub_width = image.getWidth() / out.length;
        final int height = image.getHeight();
        final int num = out.length;
        for(int i = 0; i < num; i++) {
            out[i] = image.getSubimage(sub_width * i, 0, sub_width, height);
        }
        return out;
    }
    
    
    /**
     * Same as splitHorizontal, but divides the height into rows.
     */
    public static BufferedImage[] splitVertical(final BufferedImage[] out, final BufferedImage image) {
        final int width = image.getWidth();
        final int sub_height = image.getHeight() / out.length;
        final int num = out.length;
        for(int i = 0; i < num; i++) {
            out[i] = image.getSubimage(0, sub_height * i, width, sub_height);
        }
        return out;
    }
    
    
    
    public static int[] decodePixels(final byte[] data, final int width, final int height, final int bytesPerPixel, final boolean bottomUp) {
        return decodePixels(data, 0, width, height, bytesPerPixel, bottomUp);
    }
    
    /**
     * data must hold width * height * bytesPerPixel bytes from pos. Each pixel's bytes are read
     * from last to first, so the last byte is the most significant: bytes 11 22 33 give 0x332211.
     * Sizes other than 2, 3 and 4 leave pixels at 0.
     */
    public static int[] decodePixels(final byte[] data, final int pos, final int width, final int height, final int bytesPerPixel, final boolean bottomUp) {
        final int[] pixels = new int[width * height];
        //
        // 16 and 32 bit is little-endian format for 8888 or 565-encoded pixels
        // 8888:  AAAA AAAA RRRR RRRR GGGG GGGG BBBB BBBB
        // 565:   RRRR RGGG GGGB BBBB
        //
        if(bottomUp) {
            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    // With bottomUp, output row y is read from source row height - 1 - y, and
                    // 4-byte pixels get their alpha forced to 0xFF; top-down 4-byte pixels keep
                    // their stored alpha.
                    final int p = pos + (bytesPerPixel * ((((height - y - 1) * width) + x)));
                    int val = 0;
                    for(int k = bytesPerPixel - 1; k >= 0; k--) {
                        val = (val << 8) + (data[p + k] & 0xFF);
                    }
                    switch(bytesPerPixel) {
                        case 4:
                            pixels[y * width + x] = (0xFF000000) + ((val) & 0xFFFFFF);
                            break;
                        case 3:
                            pixels[y * width + x] = (0xFF000000) + (val);
                            break;
                        case 2:
                            // 565 is widened by shifting each field to the top of its byte: 0xF800
                            // gives red 0xF8, and full green 0x7E0 gives 0xFC.
                            pixels[y * width + x] = (0xFF000000) + ((val & 0xF800) << 8) + ((val & 0x7E0) << 5) + ((val & 0x1F) << 3);
                            break;
                    }
                }
            }
        }
        else {
            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    final int p = pos + (bytesPerPixel * (((y * width) + x)));
                    int val = 0;
                    for(int k = bytesPerPixel - 1; k >= 0; k--) {
                        val = (val << 8) + (data[p + k] & 0xFF);
                    }
                    switch(bytesPerPixel) {
                        case 4:
                            pixels[y * width + x] = (val);
                            break;
                        case 3:
                            pixels[y * width + x] = (0xFF000000) + (val);
                            break;
                        case 2:
                            pixels[y * width + x] = (0xFF000000) + ((val & 0xF800) << 8) + ((val & 0x7E0) << 5) + ((val & 0x1F) << 3);
                            break;
                    }
                }
            }
        }
        //
        return pixels;
    }
    
    
    
    private ImageUtils() {
    }
    
}
