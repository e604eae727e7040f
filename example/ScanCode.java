/*
 * Reads the image file named by the first argument and binarizes its pixels into a bit matrix for
 * FinderDetector to search for a Data Matrix symbol. The detector's corner points and sampled
 * module grid are printed, then zxing's Decoder turns that grid into text. A ReaderException from
 * detection or decoding ends in a not-found message.
 */
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.decoder.Decoder;

import app.detector.FinderDetector;

/**
 * Finds a Data Matrix code in an image file and prints its corners, its module grid and its text.
 */
public class ScanCode {
    public static void main(String[] args) throws Exception {
        BufferedImage picture = ImageIO.read(new File(args[0]));
        int width = picture.getWidth();
        int height = picture.getHeight();
        // With scansize equal to width, rows are packed one after another, so pixel (x, y) sits at
        // index y * width + x, the layout RGBLuminanceSource reads.
        int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
        try {
            BitMatrix matrix = new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)).getBlackMatrix();
            DetectorResult result = new FinderDetector(matrix).detect();
            for (ResultPoint point : result.getPoints()) {
                System.out.println("corner " + point);
            }
            // Prints set modules as "X " and unset ones as two spaces.
            System.out.print(result.getBits().toString("X ", "  "));
            System.out.println("text: " + new Decoder().decode(result.getBits()).getText());
        } catch (ReaderException e) {
            System.out.println("No Data Matrix code found in " + args[0]);
        }
    }
}
