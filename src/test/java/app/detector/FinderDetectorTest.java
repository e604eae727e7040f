/*
 * Tests FinderDetector on synthetic images: draw encodes text with zxing's DataMatrixWriter,
 * scales each module to a MODULE-pixel block inside a white margin, and read runs detection and
 * zxing's Decoder on the result. Square, rectangular and quarter-turned symbols must read back to
 * their text, and a blank image must throw NotFoundException.
 */
package app.detector;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import org.junit.Test;

public class FinderDetectorTest {

    private static final int MODULE = 6;
    private static final int MARGIN = 20;

    /** Draws the symbol of {@code text}, in modules of MODULE pixels, inside a white margin. */
    private static BitMatrix draw(String text, SymbolShapeHint shape) {
        // A requested width and height of 0 give the smallest output, one bit per module, which
        // the loops below then scale up.
        BitMatrix symbol = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0,
                Map.of(EncodeHintType.DATA_MATRIX_SHAPE, shape));
        // A 10 by 10 module symbol, for example, becomes 10 * 6 + 2 * 20 = 100 pixels on each
        // side.
        BitMatrix image = new BitMatrix(symbol.getWidth() * MODULE + 2 * MARGIN,
                symbol.getHeight() * MODULE + 2 * MARGIN);
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                if (symbol.get(x, y)) {
                    // Fills a MODULE by MODULE block whose top-left corner is offset by the
                    // margin.
                    image.setRegion(MARGIN + x * MODULE, MARGIN + y * MODULE, MODULE, MODULE);
                }
            }
        }
        return image;
    }

    private static String read(BitMatrix image) throws Exception {
        return new Decoder().decode(new FinderDetector(image).detect().getBits()).getText();
    }

    @Test
    public void readsSquareSymbol() throws Exception {
        assertEquals("Hello, square code 42", read(draw("Hello, square code 42", SymbolShapeHint.FORCE_SQUARE)));
    }

    @Test
    public void readsRectangularSymbol() throws Exception {
        assertEquals("RECT 2026", read(draw("RECT 2026", SymbolShapeHint.FORCE_RECTANGLE)));
    }

    @Test
    public void readsSymbolTurnedAQuarter() throws Exception {
        BitMatrix image = draw("turned", SymbolShapeHint.FORCE_SQUARE);
        // Turns the drawn image a quarter in place, so the detector must find the symbol at a new
        // orientation.
        image.rotate90();
        assertEquals("turned", read(image));
    }

    @Test(expected = NotFoundException.class)
    public void blankImageHasNoCode() throws Exception {
        // An all-white 100 by 100 matrix holds no dark modules at all.
        new FinderDetector(new BitMatrix(100, 100)).detect();
    }
}
