/*
 * Decodes a Data Matrix symbol from a binarized image into a BarcodeRequest, along one of two
 * paths that meet at the shared Reed-Solomon decoder field. With the PURE_BARCODE hint, the symbol
 * is assumed to be axis-aligned: the module size is measured from the run of dark pixels at its
 * top-left corner, and each module is sampled at its centre. Without the hint, TaggedHolder's
 * rectangle detector supplies four corners. The two sides with the fewest transitions identify the
 * finder "L", the transition counts on the other two sides give the grid size, and the top right
 * corner is refined before the grid is sampled. Both paths copy the text, raw bytes, byte segments
 * and error correction level into the result.
 */
package app.scan.datamatrix;

import app.consent.ConsentHelper;
import app.consent.TaggedHolder;
import app.scan.common.BitMatrix;
import app.scan.common.DecoderResult;
import app.scan.common.detector.WhiteRectangleDetector;
import app.scan.core.BarcodeFormat;
import app.scan.core.BarcodeRequest;
import app.scan.core.ChecksumException;
import app.scan.core.DecodeHintType;
import app.scan.core.FormatException;
import app.scan.core.NotFoundException;
import app.scan.core.Reader;
import app.scan.core.ResultMetadataType;
import app.scan.core.ResultPoint;
import app.scan.datamatrix.decoder.ReedSolomonDecoder;
import app.scan.datamatrix.detector.Edge;
import app.scan.datamatrix.detector.EdgeComparator;
import app.util.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataMatrixDecoder implements Reader {

    /**
     * Shared zero-length array returned as the result points of the pure path, which detects no
     * corners.
     */
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    /**
     * One decoder instance serves both paths and every call to decode.
     */
    public final ReedSolomonDecoder decoder = new ReedSolomonDecoder(0);

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public BarcodeRequest decode(ConsentHelper image, Map hints)
            throws NotFoundException, ChecksumException, FormatException {
        BitMatrix sampled;
        ResultPoint[] points;
        // Only the presence of the key matters; the hint's value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = image.getBitMatrix();
            int[] leftTopBlack = bits.getTopLeftOnBit();
            int[] rightBottomBlack = bits.getBottomRightOnBit();
            // If either lookup returns null, the symbol bounds are unknown, so decoding stops
            // here.
            if (leftTopBlack == null || rightBottomBlack == null) {
                throw NotFoundException.INSTANCE;
            }
            int sourceWidth = bits.width;
            int x = leftTopBlack[0];
            int y = leftTopBlack[1];
            // Walks right along the top row of dark pixels; the run's length is taken as one
            // module width.
            while (x < sourceWidth && bits.get(x, y)) {
                x++;
            }
            // A dark run that reaches the image edge leaves no way to measure the module size.
            if (x == sourceWidth) {
                throw NotFoundException.INSTANCE;
            }
            // Example: the top-left dark pixel is at x=10 and the run ends at x=14, so moduleSize
            // is 4.
            int moduleSize = x - leftTopBlack[0];
            // A zero module size would make the divisions in the next two lines fail.
            if (moduleSize == 0) {
                throw NotFoundException.INSTANCE;
            }

            // Continuing the example, a bottom-right dark pixel at x=49 gives (49-10+1)/4 = 10
            // modules across.
            int widthInModules = (rightBottomBlack[0] - leftTopBlack[0] + 1) / moduleSize;
            int heightInModules = (rightBottomBlack[1] - leftTopBlack[1] + 1) / moduleSize;
            if (widthInModules <= 0 || heightInModules <= 0) {
                throw NotFoundException.INSTANCE;
            }
            // Sampling points are moved half a module inward, so with moduleSize 4 and left edge
            // 10 the columns are read at x=12, 16, 20 and so on.
            int bitsLeft = leftTopBlack[0] + moduleSize / 2;
            int bitsTop = leftTopBlack[1] + moduleSize / 2;
            BitMatrix decoded = new BitMatrix(widthInModules, heightInModules);
            for (int _y = 0; _y < heightInModules; ++_y) {
                int offset = bitsTop + _y * moduleSize;
                for (int _x = 0; _x < widthInModules; ++_x) {
                    if (bits.get(bitsLeft + _x * moduleSize, offset)) {
                        decoded.set(_x, _y);
                    }
                }
            }
            DecoderResult bestGuessResult = decoder.decode(decoded);
            BarcodeRequest barcodeRequest = new BarcodeRequest(bestGuessResult.text, (byte[]) bestGuessResult.rawBytes,
                    EMPTY_POINTS, BarcodeFormat.DATA_MATRIX);
            // Metadata is attached only when the decoder produced it.
            List byteSegments = (List) bestGuessResult.byteSegments;
            if (byteSegments != null) {
                barcodeRequest.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
            }
            String ecLevel = bestGuessResult.ecLevel;
            if (ecLevel != null) {
                barcodeRequest.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return barcodeRequest;
        } else {
            BitMatrix matrix = image.getBitMatrix();
            TaggedHolder taggedHolder = new TaggedHolder(matrix, 7);
            Object payload = taggedHolder.payload;

            // The four outer corners of the symbol
            ResultPoint[] cornerPoints = ((WhiteRectangleDetector) taggedHolder.rectangleDetector).detect();
            ResultPoint pointA = cornerPoints[0];
            ResultPoint pointB = cornerPoints[1];
            ResultPoint pointC = cornerPoints[2];
            ResultPoint pointD = cornerPoints[3];

            // The two sides with the fewest transitions form the solid "L" of the finder pattern
            ArrayList transitions = new ArrayList<>(4);
            // Each Edge records its end points and the transition count between them; these four
            // are the sides of the detected quadrilateral.
            transitions.add(taggedHolder.transitionsBetween(pointA, pointB));
            transitions.add(taggedHolder.transitionsBetween(pointA, pointC));
            transitions.add(taggedHolder.transitionsBetween(pointB, pointD));
            transitions.add(taggedHolder.transitionsBetween(pointC, pointD));
            Collections.sort(transitions, new EdgeComparator(0));
            // After sorting with EdgeComparator, the first two edges are taken as the legs of the
            // "L".
            Edge lSideOne = (Edge) transitions.get(0);
            Edge lSideTwo = (Edge) transitions.get(1);

            // The corner shared by both sides of the "L" is counted twice
            HashMap pointCount = new HashMap<>();
            TaggedHolder.increment(pointCount, lSideOne.from);
            TaggedHolder.increment(pointCount, lSideOne.to);
            TaggedHolder.increment(pointCount, lSideTwo.from);
            TaggedHolder.increment(pointCount, lSideTwo.to);
            ResultPoint maybeTopLeft = null;
            ResultPoint bottomLeft = null;
            ResultPoint maybeBottomRight = null;
            // Iteration order of the HashMap is unspecified, so the two points counted once are
            // labelled only provisionally; orderBestPatterns sorts out their roles next.
            for (Map.Entry entry : (Set<Map.Entry>) pointCount.entrySet()) {
                ResultPoint point = (ResultPoint) entry.getKey();
                if (((Integer) entry.getValue()).intValue() == 2) {
                    bottomLeft = point;
                    continue;
                }
                if (maybeTopLeft == null) {
                    maybeTopLeft = point;
                    continue;
                }
                maybeBottomRight = point;
            }
            // If the two chosen sides are opposite rather than adjacent, no point is counted
            // twice, so bottomLeft stays null and decoding fails.
            if (maybeTopLeft == null || bottomLeft == null || maybeBottomRight == null) {
                throw NotFoundException.INSTANCE;
            }
            ResultPoint[] corners = {maybeTopLeft, bottomLeft, maybeBottomRight};
            // The reordered array is read back as bottomRight, bottomLeft and topLeft, in that
            // order.
            ResultPoint.orderBestPatterns(corners);
            ResultPoint bottomRight = corners[0];
            bottomLeft = corners[1];
            ResultPoint topLeft = corners[2];

            // The corner not touched by the "L" is the top right one
            ResultPoint topRight = pointA;
            // Only three corners appear in pointCount when the sides are adjacent; if pointA is
            // absent, it is already the top right corner.
            if (pointCount.containsKey(pointA)) {
                if (!pointCount.containsKey(pointB)) {
                    topRight = pointB;
                } else if (!pointCount.containsKey(pointC)) {
                    topRight = pointC;
                } else {
                    topRight = pointD;
                }
            }

            int transitionsTop = taggedHolder.transitionsBetween(topLeft, topRight).transitions;
            // An odd count is rounded up to even, then 2 is added. Example: 17 transitions give 18
            // + 2 = 20, and 16 also gives 20.
            int dimensionTop = ((transitionsTop & 1) == 1 ? transitionsTop + 1 : transitionsTop) + 2;
            int transitionsRight = taggedHolder.transitionsBetween(bottomRight, topRight).transitions;
            int dimensionRight = ((transitionsRight & 1) == 1 ? transitionsRight + 1 : transitionsRight) + 2;
            float topRightY = topRight.y;
            float topRightX = topRight.x;
            float topLeftY = topLeft.y;
            float topLeftX = topLeft.x;
            float bottomRightY = bottomRight.y;
            float bottomRightX = bottomRight.x;
            int dimensionY;
            BitMatrix source;
            int dimensionX;
            // The symbol is treated as square when neither dimension is 7/4 or more times the
            // other. Example: 20 and 20 pass; 12 and 36 fail, since 36*4=144 is not below 12*7=84.
            if (dimensionTop * 4 < dimensionRight * 7 && dimensionRight * 4 < dimensionTop * 7) {
                // Square symbol: refine the top right corner along both adjacent sides
                int dimension = Math.min(dimensionRight, dimensionTop);
                float bottomDistance = TaggedHolder.distance(bottomLeft, bottomRight);
                float dimensionF = dimension;
                // corr is the length of one module, measured along the bottom edge. Example: a
                // 100-pixel edge with dimension 20 gives 5, so candidate1 lies 5 pixels beyond
                // topRight, continuing the line from topLeft.
                float corr = bottomDistance / dimensionF;
                float norm = MathUtils.round(ResultPoint.distance(topLeft, topRight));
                ResultPoint candidate1 = new ResultPoint((topRightX - topLeftX) / norm * corr + topRightX,
                        corr * ((topRightY - topLeftY) / norm) + topRightY);
                // candidate2 pushes topRight one module outward along the right side instead, with
                // the module length taken from the left side.
                float corr2 = MathUtils.round(ResultPoint.distance(bottomLeft, topLeft)) / dimensionF;
                float norm2 = MathUtils.round(ResultPoint.distance(bottomRight, topRight));
                ResultPoint candidate2 = new ResultPoint((topRightX - bottomRightX) / norm2 * corr2 + topRightX,
                        corr2 * ((topRightY - bottomRightY) / norm2) + topRightY);
                // If neither candidate lies inside the image, candidate2 becomes null and topRight
                // keeps its detected position; if only one is valid, that one wins.
                if (!taggedHolder.isValid(candidate1)) {
                    if (!taggedHolder.isValid(candidate2)) {
                        candidate2 = null;
                    }
                } else if (taggedHolder.isValid(candidate2)) {
                    // For a square, the better corner has the most balanced transition counts to
                    // topLeft and to bottomRight; a tie favours candidate1.
                    int sumc1 = Math.abs(taggedHolder.transitionsBetween(topLeft, candidate1).transitions
                            - taggedHolder.transitionsBetween(bottomRight, candidate1).transitions);
                    int sumc2 = Math.abs(taggedHolder.transitionsBetween(topLeft, candidate2).transitions
                            - taggedHolder.transitionsBetween(bottomRight, candidate2).transitions);
                    if (sumc1 <= sumc2) {
                        candidate2 = candidate1;
                    }
                } else {
                    candidate2 = candidate1;
                }
                if (candidate2 != null) {
                    topRight = candidate2;
                }
                int max = Math.max(taggedHolder.transitionsBetween(topLeft, topRight).transitions,
                        taggedHolder.transitionsBetween(bottomRight, topRight).transitions);
                // The larger count plus one, kept even. Example: max 17 gives 18, while max 18
                // gives 19, which is odd, so it becomes 20.
                dimensionY = max + 1;
                if ((dimensionY & 1) == 1) {
                    dimensionY = max + 2;
                }
                source = (BitMatrix) payload;
                dimensionX = dimensionY;
            } else {
                // Rectangular symbol: each side keeps its own dimension
                float corr = (float) TaggedHolder.distance(bottomLeft, bottomRight) / dimensionTop;
                float norm = MathUtils.round(ResultPoint.distance(topLeft, topRight));
                ResultPoint candidate1 = new ResultPoint((topRightX - topLeftX) / norm * corr + topRightX,
                        corr * ((topRightY - topLeftY) / norm) + topRightY);
                float corr2 = (float) MathUtils.round(ResultPoint.distance(bottomLeft, topLeft)) / dimensionRight;
                float norm2 = MathUtils.round(ResultPoint.distance(bottomRight, topRight));
                ResultPoint candidate2 = new ResultPoint((topRightX - bottomRightX) / norm2 * corr2 + topRightX,
                        corr2 * ((topRightY - bottomRightY) / norm2) + topRightY);
                // Here candidate1 carries the outcome: null if neither is valid, candidate2 if
                // only that one is valid.
                if (!taggedHolder.isValid(candidate1)) {
                    if (!taggedHolder.isValid(candidate2)) {
                        candidate1 = null;
                    } else {
                        candidate1 = candidate2;
                    }
                } else if (taggedHolder.isValid(candidate2)) {
                    // For a rectangle, the better candidate is the one whose transition counts
                    // land closest to the expected dimensions; on a tie candidate1 is kept.
                    int sumc1 = Math.abs(dimensionTop - taggedHolder.transitionsBetween(topLeft, candidate1).transitions)
                            + Math.abs(dimensionRight - taggedHolder.transitionsBetween(bottomRight, candidate1).transitions);
                    int sumc2 = Math.abs(dimensionTop - taggedHolder.transitionsBetween(topLeft, candidate2).transitions)
                            + Math.abs(dimensionRight - taggedHolder.transitionsBetween(bottomRight, candidate2).transitions);
                    if (sumc1 > sumc2) {
                        candidate1 = candidate2;
                    }
                }
                if (candidate1 != null) {
                    topRight = candidate1;
                }
                int transitionsX = taggedHolder.transitionsBetween(topLeft, topRight).transitions;
                // Unlike the first estimate, the final rectangle dimensions only round odd counts
                // up to even, without adding 2.
                dimensionX = (transitionsX & 1) == 1 ? transitionsX + 1 : transitionsX;
                int transitionsY = taggedHolder.transitionsBetween(bottomRight, topRight).transitions;
                dimensionY = (transitionsY & 1) == 1 ? transitionsY + 1 : transitionsY;
                source = (BitMatrix) payload;
            }
            // The corner order given here must match the order sampleGrid expects for mapping the
            // symbol onto a dimensionX by dimensionY grid.
            sampled = TaggedHolder.sampleGrid(source, topLeft, bottomLeft, bottomRight, topRight, dimensionX, dimensionY);
            points = new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight};
        }

        // A failed decode propagates as a ChecksumException or FormatException, as the method
        // signature declares.
        DecoderResult bestGuessResult = decoder.decode(sampled);

        BarcodeRequest barcodeRequest = new BarcodeRequest(bestGuessResult.text, (byte[]) bestGuessResult.rawBytes,
                points, BarcodeFormat.DATA_MATRIX);
        List byteSegments = (List) bestGuessResult.byteSegments;
        if (byteSegments != null) {
            barcodeRequest.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = bestGuessResult.ecLevel;
        if (ecLevel != null) {
            barcodeRequest.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return barcodeRequest;
    }
}
