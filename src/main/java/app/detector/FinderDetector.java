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
        this.finder = new WhiteRectangleDetector(image);
    }

    private ResultPoint findAlignmentSquare(
            ResultPoint tl,
            ResultPoint tr,
            ResultPoint bl,
            ResultPoint br,
            int moduleSize
    ) {

        float alignFromTL = (float) distance(tl, tr) / moduleSize;
        int xlReference = distance(bl, br);

        float nxD = (br.getX() - bl.getX()) / xlReference;
        float nyD = (br.getY() - bl.getY()) / xlReference;

        float targetRefX = br.getX() + (alignFromTL * nxD);
        float targetRefY = br.getY() + (alignFromTL * nyD);

        ResultPoint guessFHCenter = new ResultPoint(
                targetRefX,
                targetRefY
        );
        float alignFromTR = (float) distance(tl, bl) / moduleSize;
        int yrReference = distance(tr, br);


        float nxDR = (br.getX() - tr.getX()) / yrReference;
        float nyDR = (br.getY() - tr.getY()) / yrReference;

        float targetRefX2 = br.getX() + (alignFromTR * nxDR);
        float targetRefY2 = br.getY() + (alignFromTR * nyDR);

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
                traceLine(bl, guessFHCenter).getTransitions() -
                        traceLine(tr, guessFHCenter).getTransitions()
        );
        int diffSH = Math.abs(
                traceLine(bl, guessSHCenter).getTransitions() -
                        traceLine(tr, guessSHCenter).getTransitions()
        );

        if (diffFH <= diffSH) {
            return guessFHCenter;
        }

        return guessSHCenter;
    }

    private ResultPoint findAlignmentRect(
            ResultPoint tl,
            ResultPoint tr,
            ResultPoint bl,
            ResultPoint br,
            int resX,
            int resY
    ) {

        double a = distance(tl, tr);
        float alignFromTL = (float) a / resX;
        int xlReference = distance(bl, br);

        float nxD = (br.getX() - bl.getX()) / xlReference;
        float nyD = (br.getY() - bl.getY()) / xlReference;

        float targetX = br.getX() + (alignFromTL * nxD);
        float targetY = br.getY() + (alignFromTL * nyD);
        ResultPoint guessFHCenter = new ResultPoint(
                targetX,
                targetY
        );
        double d = distance(tl, bl);
        float alignFromTR = (float) d / resY;
        int yrReference = distance(tr, br);

        float nxDR = (br.getX() - tr.getX()) / yrReference;
        float nyDR = (br.getY() - tr.getY()) / yrReference;

        float targetRefX2 = br.getX() + (alignFromTR * nxDR);
        float targetRefY2 = br.getY() + (alignFromTR * nyDR);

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

        int diffFHx = Math.abs(resX - traceLine(bl, guessFHCenter).getTransitions());
        int diffFHy = Math.abs(resY - traceLine(tr, guessFHCenter).getTransitions());

        int diffSHy = Math.abs(resX - traceLine(bl, guessSHCenter).getTransitions());
        int diffSHx = Math.abs(resY - traceLine(tr, guessSHCenter).getTransitions());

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

    private static void incrementCount(Map<ResultPoint, Integer> table, ResultPoint key) {
        Integer value = table.get(key);
        table.put(key, value == null ? 1 : value + 1);
    }

    private boolean isInBounds(ResultPoint point) {
        return point.getX() >= 0 && point.getX() < image.getWidth() &&
                point.getY() > 0 && point.getY() < image.getHeight();
    }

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
        int offsetA = -Math.abs(toX - fromX) / 2;
        int offsetB = Math.abs(toY - fromY);

        int transitions = 0;
        boolean adjustSign = image.get(steep != 0 ? fromY : fromX,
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
            boolean newAdjustSig = image.get(steep != 0 ? fromY : i,
                    steep != 0 ? i : fromY);

            if (newAdjustSig != adjustSign) {
                transitions = transitions + 1;
                adjustSign = newAdjustSig;
            }

            offsetA += offsetB;
            if (offsetA > 0) {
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
        Collections.sort(lt, new ResultComparator());

        LineTransition firstLine = lt.get(0);
        LineTransition secondLine = lt.get(1);

        Map<ResultPoint, Integer> lines = new HashMap<>();

        incrementCount(lines, firstLine.getFrom());
        incrementCount(lines, firstLine.getTo());
        incrementCount(lines, secondLine.getFrom());
        incrementCount(lines, secondLine.getTo());

        ResultPoint dominantMatch = null;
        ResultPoint nd = null;
        ResultPoint rd = null;
        for (Map.Entry<ResultPoint, Integer> entry : lines.entrySet()) {
            ResultPoint p = entry.getKey();

            if (entry.getValue() == 2) {
                dominantMatch = p;
                continue;
            }

            if (nd == null) {
                nd = p;
                continue;
            }

            rd = p;
        }

        if (nd == null || dominantMatch == null || rd == null) {
            throw NotFoundException.getNotFoundInstance();
        }


        ResultPoint[] corners = {nd, dominantMatch, rd};
        ResultPoint.orderBestPatterns(corners);
        ResultPoint nd2 = corners[0];
        ResultPoint st = corners[1];
        ResultPoint rd2 = corners[2];

        if (lines.containsKey(tpLeft)) {
            if (!lines.containsKey(tpRight)) {
                tpLeft = tpRight;
            } else if (!lines.containsKey(btLeft)) {
                tpLeft = btLeft;
            } else {
                tpLeft = btRight;
            }
        }

        int dimA = traceLine(rd2, tpLeft).getTransitions();
        int dimB = traceLine(nd2, tpLeft).getTransitions();

        if ((dimA & 0x01) == 1) {
            dimA += 1;
        }
        dimA += 2;

        if ((dimB & 0x01) == 1) {
            dimB += 1;
        }
        dimB += 2;

        if (dimA * 4 >= dimB * 7 || dimB * 4 >= dimA * 7) {
            ResultPoint alignCenter = findAlignmentRect(st, nd2, rd2, tpLeft, dimA, dimB);
            if (alignCenter != null) {
                tpLeft = alignCenter;
            }

            dimA = traceLine(rd2, tpLeft).getTransitions();
            dimB = traceLine(nd2, tpLeft).getTransitions();
            if ((dimA & 0x01) == 1) {
                dimA += 1;
            }
            if ((dimB & 0x01) == 1) {
                dimB += 1;
            }

            BitMatrix bits = sampleGrid(image, rd2, st, nd2, tpLeft, dimA, dimB);
            return new DetectorResult(bits, new ResultPoint[]{rd2, st, nd2, tpLeft});
        } else {
            ResultPoint alignCenter = findAlignmentSquare(st, nd2, rd2, tpLeft, Math.min(dimB, dimA));
            if (alignCenter != null) {
                tpLeft = alignCenter;
            }

            int dim = Math.max(traceLine(rd2, tpLeft).getTransitions(), traceLine(nd2, tpLeft).getTransitions()) + 1;
            if ((dim & 0x01) == 1) {
                dim += 1;
            }

            BitMatrix bits = sampleGrid(image, rd2, st, nd2, tpLeft, dim, dim);
            return new DetectorResult(bits, new ResultPoint[]{rd2, st, nd2, tpLeft});

        }
    }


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


    private static final class ResultComparator implements Serializable, Comparator<LineTransition> {

        @Override
        public int compare(LineTransition a, LineTransition b) {
            return a.getTransitions() - b.getTransitions();
        }
    }
}
