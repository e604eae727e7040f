/*
 * Finds a rectangular code in a binary image and samples it into a module grid. detect() takes
 * four corners from WhiteRectangleDetector and uses traceLine to count black/white transitions
 * along each side. The two sides with the fewest transitions are taken to meet at the bottom-left
 * corner, and the unused corner becomes top-right. Transition counts along the top and right sides
 * give the grid size. correctTopRight or correctTopRightRectangular then nudges the top-right
 * corner outward, and sampleGrid maps all four corners onto the grid.
 */
package app.detector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

/**
 * Locates the four corners of a code in an image and samples its module grid.
 */
public final class FinderDetector {

    private final BitMatrix image;
    private final WhiteRectangleDetector finder;

    public FinderDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        // Built once per image; its constructor can throw NotFoundException, so a failure surfaces
        // before detect is called.
        this.finder = new WhiteRectangleDetector(image);
    }

    /**
     * Square case: it makes two guesses by stepping topRight one module further out, once along
     * the top side's direction and once along the right side's. It keeps the guess whose
     * transition counts from topLeft and from bottomRight are closest, because a square grid
     * should give equal counts. A 100 px bottom side with dimension 20 gives a 5 px step. It
     * returns null if both guesses leave the image, and a tie keeps the top-direction guess.
     */
    private ResultPoint correctTopRight(
            ResultPoint bottomLeft,
            ResultPoint bottomRight,
            ResultPoint topLeft,
            ResultPoint topRight,
            int dimension
    ) {

        float moduleWidth = (float) distance(bottomLeft, bottomRight) / dimension;
        int topLength = distance(topLeft, topRight);

        float topDirectionX = (topRight.getX() - topLeft.getX()) / topLength;
        float topDirectionY = (topRight.getY() - topLeft.getY()) / topLength;

        float targetRefX = topRight.getX() + (moduleWidth * topDirectionX);
        float targetRefY = topRight.getY() + (moduleWidth * topDirectionY);

        ResultPoint guessFHCenter = new ResultPoint(
                targetRefX,
                targetRefY
        );
        float moduleHeight = (float) distance(bottomLeft, topLeft) / dimension;
        int rightLength = distance(bottomRight, topRight);


        float rightDirectionX = (topRight.getX() - bottomRight.getX()) / rightLength;
        float rightDirectionY = (topRight.getY() - bottomRight.getY()) / rightLength;

        float targetRefX2 = topRight.getX() + (moduleHeight * rightDirectionX);
        float targetRefY2 = topRight.getY() + (moduleHeight * rightDirectionY);

        ResultPoint guessSHCenter = new ResultPoint(
                targetRefX2,
                targetRefY2
        );

        if (!isInBounds(guessFHCenter)) {
            if (!isInBounds(guessSHCenter)) {
                return null;
            }

            return guessSHCenter;
        }

        if (!isInBounds(guessSHCenter)) {
            return guessFHCenter;
        }

        int diffFH = Math.abs(
                traceLine(topLeft, guessFHCenter).getTransitions() -
                        traceLine(bottomRight, guessFHCenter).getTransitions()
        );
        int diffSH = Math.abs(
                traceLine(topLeft, guessSHCenter).getTransitions() -
                        traceLine(bottomRight, guessSHCenter).getTransitions()
        );

        if (diffFH <= diffSH) {
            return guessFHCenter;
        }

        return guessSHCenter;
    }

    /**
     * Rectangular variant with the same two guesses, each scored as |resX − top count| + |resY −
     * right count|. With resX 36 and resY 16, a guess counting 34 and 16 scores 2 and beats one
     * counting 30 and 15, which scores 7.
     */
    private ResultPoint correctTopRightRectangular(
            ResultPoint bottomLeft,
            ResultPoint bottomRight,
            ResultPoint topLeft,
            ResultPoint topRight,
            int resX,
            int resY
    ) {

        float moduleWidth = (float) distance(bottomLeft, bottomRight) / resX;
        int topLength = distance(topLeft, topRight);

        float topDirectionX = (topRight.getX() - topLeft.getX()) / topLength;
        float topDirectionY = (topRight.getY() - topLeft.getY()) / topLength;

        float targetX = topRight.getX() + (moduleWidth * topDirectionX);
        float targetY = topRight.getY() + (moduleWidth * topDirectionY);
        ResultPoint guessFHCenter = new ResultPoint(
                targetX,
                targetY
        );
        float moduleHeight = (float) distance(bottomLeft, topLeft) / resY;
        int rightLength = distance(bottomRight, topRight);

        float rightDirectionX = (topRight.getX() - bottomRight.getX()) / rightLength;
        float rightDirectionY = (topRight.getY() - bottomRight.getY()) / rightLength;

        float targetRefX2 = topRight.getX() + (moduleHeight * rightDirectionX);
        float targetRefY2 = topRight.getY() + (moduleHeight * rightDirectionY);

        ResultPoint guessSHCenter = new ResultPoint(
                targetRefX2,
                targetRefY2
        );

        if (!isInBounds(guessFHCenter)) {
            if (!isInBounds(guessSHCenter)) {
                return null;
            }

            return guessSHCenter;
        }

        if (!isInBounds(guessSHCenter)) {
            return guessFHCenter;
        }

        int diffFHx = Math.abs(resX - traceLine(topLeft, guessFHCenter).getTransitions());
        int diffFHy = Math.abs(resY - traceLine(bottomRight, guessFHCenter).getTransitions());

        int diffSHx = Math.abs(resX - traceLine(topLeft, guessSHCenter).getTransitions());
        int diffSHy = Math.abs(resY - traceLine(bottomRight, guessSHCenter).getTransitions());

        int diffFH = diffFHx + diffFHy;
        int diffSH = diffSHx + diffSHy;

        if (diffFH <= diffSH) {
            return guessFHCenter;
        }

        return guessSHCenter;
    }

    private static int distance(ResultPoint a, ResultPoint b) {
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    /**
     * Points match by coordinates, and a point not yet in the table starts at 1.
     */
    private static void incrementCount(Map<ResultPoint, Integer> table, ResultPoint key) {
        Integer value = table.get(key);
        table.put(key, value == null ? 1 : value + 1);
    }

    private boolean isInBounds(ResultPoint point) {
        return point.getX() >= 0 && point.getX() < image.getWidth() &&
                point.getY() > 0 && point.getY() < image.getHeight();
    }

    /**
     * Maps each output module centre, from (0.5, 0.5) to (resX − 0.5, resY − 0.5), onto the
     * quadrilateral. The corner arguments must therefore pair with the source points in topLeft,
     * topRight, bottomRight, bottomLeft order.
     */
    private static BitMatrix sampleGrid(
            BitMatrix image,
            ResultPoint topLeft,
            ResultPoint bottomLeft,
            ResultPoint bottomRight,
            ResultPoint topRight,
            int resX,
            int resY
    ) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();

        return sampler.sampleGrid(
                image,
                resX, resY, 0.5f, 0.5f,
                resX - 0.5f, 0.5f,
                resX - 0.5f, resY - 0.5f,
                0.5f, resY - 0.5f,
                topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(),
                bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY()
        );
    }

    /**
     * Counts the black/white transitions along the line between two points (Bresenham).
     */
    private LineTransition traceLine(ResultPoint a, ResultPoint b) {
        int fromX = (int) a.getX();
        int fromY = (int) a.getY();

        int toX = (int) b.getX();
        int toY = (int) b.getY();

        // For lines steeper than 45 degrees x and y are swapped so the loop advances along the
        // longer axis; each image.get swaps them back.
        int steep = Math.abs(toY - fromY) > Math.abs(toX - fromX) ? 1 : 0;
        if (steep != 0) {
            int atmp = fromX;
            fromX = fromY;
            fromY = atmp;

            int btmp = toX;
            toX = toY;
            toY = btmp;
        }

        int xstep = 1;
        int ystep = 1;
        // Bresenham error term: it starts at minus half the long-axis span and adds the short-axis
        // span each step. Once the term is positive, the walk moves one pixel along the short
        // axis.
        int offsetA = -Math.abs(toX - fromX) / 2;
        int offsetB = Math.abs(toY - fromY);

        int transitions = 0;
        // Seeding with the start pixel means the first iteration never counts; pixels black,
        // black, white, white, black give 2 transitions.
        boolean inBlack = image.get(steep != 0 ? fromY : fromX,
                steep != 0 ? fromX : fromY);
        if (fromY < toY) {
            ystep = 1;
        } else {
            ystep = -1;
        }
        if (fromX < toX) {
            xstep = 1;
        } else {
            xstep = -1;
        }


        for (int i = fromX; i != toX; i = i + xstep) {
            boolean isBlack = image.get(steep != 0 ? fromY : i,
                    steep != 0 ? i : fromY);

            if (isBlack != inBlack) {
                transitions = transitions + 1;
                inBlack = isBlack;
            }

            offsetA += offsetB;
            if (offsetA > 0) {
                // Stops once the short axis already sits on the target row, so rounding cannot
                // carry the walk past it.
                if (fromY == toY) {
                    break;
                }
                fromY += ystep;
                offsetA -= Math.abs(toX - fromX);
            }
        }

        return new LineTransition(a, b, transitions);
    }

    public DetectorResult detect() throws NotFoundException {

        // The detector returns four corners with the first and last on one diagonal and the second
        // and third on the other, so the four traces below are the sides.
        ResultPoint[] fpResults = finder.detect();
        ResultPoint tpLeft = fpResults[0];
        ResultPoint tpRight = fpResults[1];
        ResultPoint btLeft = fpResults[2];
        ResultPoint btRight = fpResults[3];

        List<LineTransition> lt = new ArrayList<>(4);
        lt.add(traceLine(tpLeft, tpRight));
        lt.add(traceLine(tpLeft, btLeft));
        lt.add(traceLine(tpRight, btRight));
        lt.add(traceLine(btLeft, btRight));
        // Ascending by transition count, so entries 0 and 1 are the two sides with the fewest
        // black/white changes.
        Collections.sort(lt, new ResultComparator());

        LineTransition firstLine = lt.get(0);
        LineTransition secondLine = lt.get(1);

        // If those two sides are adjacent, their shared corner is counted twice and the other two
        // endpoints once each.
        Map<ResultPoint, Integer> lines = new HashMap<>();

        incrementCount(lines, firstLine.getFrom());
        incrementCount(lines, firstLine.getTo());
        incrementCount(lines, secondLine.getFrom());
        incrementCount(lines, secondLine.getTo());

        ResultPoint maybeBottomLeft = null;
        ResultPoint maybeTopLeft = null;
        ResultPoint maybeBottomRight = null;
        // HashMap order is arbitrary, so either once-counted corner may land in either variable;
        // orderBestPatterns below fixes the final labels from geometry.
        for (Map.Entry<ResultPoint, Integer> entry : lines.entrySet()) {
            ResultPoint p = entry.getKey();

            if (entry.getValue() == 2) {
                maybeBottomLeft = p;
                continue;
            }

            if (maybeTopLeft == null) {
                maybeTopLeft = p;
                continue;
            }

            maybeBottomRight = p;
        }

        // When the two sparsest sides are opposite each other, no corner reaches 2,
        // maybeBottomLeft stays null and detection fails.
        if (maybeTopLeft == null || maybeBottomLeft == null || maybeBottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }


        ResultPoint[] corners = {maybeTopLeft, maybeBottomLeft, maybeBottomRight};
        // orderBestPatterns puts the shared corner, the one with the two shorter distances, in the
        // middle slot and orders the two ends by orientation.
        ResultPoint.orderBestPatterns(corners);
        ResultPoint bottomRight = corners[0];
        ResultPoint bottomLeft = corners[1];
        ResultPoint topLeft = corners[2];

        // Top-right is whichever detector point is not an endpoint of the two chosen sides.
        ResultPoint topRight = tpLeft;
        if (lines.containsKey(tpLeft)) {
            if (!lines.containsKey(tpRight)) {
                topRight = tpRight;
            } else if (!lines.containsKey(btLeft)) {
                topRight = btLeft;
            } else {
                topRight = btRight;
            }
        }

        // Size estimates: the transitions along the top and right sides, rounded up to even and
        // then increased by 2; 15 becomes 16, then 18.
        int dimA = traceLine(topLeft, topRight).getTransitions();
        int dimB = traceLine(bottomRight, topRight).getTransitions();

        if ((dimA & 0x01) == 1) {
            dimA += 1;
        }
        dimA += 2;

        if ((dimB & 0x01) == 1) {
            dimB += 1;
        }
        dimB += 2;

        // Treated as rectangular when one estimate is at least 7/4 of the other: 18 and 10 give 72
        // ≥ 70, while 16 and 12 stay square.
        if (dimA * 4 >= dimB * 7 || dimB * 4 >= dimA * 7) {
            ResultPoint alignCenter = correctTopRightRectangular(bottomLeft, bottomRight, topLeft, topRight, dimA, dimB);
            if (alignCenter != null) {
                topRight = alignCenter;
            }

            // Both counts are re-traced to the corrected corner and only rounded up to even,
            // without the extra 2.
            dimA = traceLine(topLeft, topRight).getTransitions();
            dimB = traceLine(bottomRight, topRight).getTransitions();
            if ((dimA & 0x01) == 1) {
                dimA += 1;
            }
            if ((dimB & 0x01) == 1) {
                dimB += 1;
            }

            BitMatrix bits = sampleGrid(image, topLeft, bottomLeft, bottomRight, topRight, dimA, dimB);
            return new DetectorResult(bits, new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight});
        } else {
            ResultPoint alignCenter = correctTopRight(bottomLeft, bottomRight, topLeft, topRight, Math.min(dimB, dimA));
            if (alignCenter != null) {
                topRight = alignCenter;
            }

            // One size for both axes: the larger corrected count plus 1, rounded up to even; 15
            // gives 16, and 16 gives 18.
            int dim = Math.max(traceLine(topLeft, topRight).getTransitions(), traceLine(bottomRight, topRight).getTransitions()) + 1;
            if ((dim & 0x01) == 1) {
                dim += 1;
            }

            BitMatrix bits = sampleGrid(image, topLeft, bottomLeft, bottomRight, topRight, dim, dim);
            return new DetectorResult(bits, new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight});

        }
    }


    /**
     * Pairs a traced side's endpoints with its count so that sides can be sorted and their
     * endpoints tallied.
     */
    private static final class LineTransition {

        private final ResultPoint from;
        private final ResultPoint to;
        private final int transitions;

        ResultPoint getFrom() {
            return from;
        }

        ResultPoint getTo() {
            return to;
        }

        int getTransitions() {
            return transitions;
        }

        @Override
        public String toString() {
            return from + "/" + to + '/' + transitions;
        }

        private LineTransition(ResultPoint from, ResultPoint to, int transitions) {
            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }
    }


    /**
     * Orders sides by ascending count; the subtraction cannot overflow, since counts are
     * non-negative and bounded by line length.
     */
    private static final class ResultComparator implements Serializable, Comparator<LineTransition> {

        @Override
        public int compare(LineTransition a, LineTransition b) {
            return a.getTransitions() - b.getTransitions();
        }
    }
}
