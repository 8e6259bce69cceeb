/*
 * Scores a QR module matrix of 0 and 1 values for mask selection, with each method summing one
 * kind of penalty. computePenalty covers same-colour runs along rows and columns. The 2x2 block,
 * finder-like pattern and dark-balance penalties are separate methods the caller adds.
 * isMaskApplied tells whether mask pattern 0 to 7 flips the module at x, y.
 */
package app.qrcode;

final class QrMaskScorer {
    static int computePenalty(ByteMatrix matrix) {
        return QrMaskScorer.computeRunPenalty(matrix, true) + QrMaskScorer.computeRunPenalty(matrix, false);
    }

    /**
     * Scans each row (horizontal) or each column. A run of n equal values with n >= 5 costs 3 + (n
     * - 5), e.g. a run of 7 adds 5.
     */
    private static int computeRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
        int firstOuterBound = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int secondOuterBound = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bytes = matrix.getBytes();
        int penalty = 0;
        for (int outerPos = 0; outerPos < firstOuterBound; ++outerPos) {
            // -1 differs from both 0 and 1, so the first cell of each line starts a new run of
            // length 1.
            byte prevValue = -1;
            int runLength = 0;
            for (int innerPos = 0; innerPos < secondOuterBound; ++innerPos) {
                byte value;
                value = isHorizontal ? bytes[outerPos][innerPos] : bytes[innerPos][outerPos];
                if (value == prevValue) {
                    ++runLength;
                    continue;
                }
                if (runLength >= 5) {
                    penalty += 3 + (runLength - 5);
                }
                prevValue = value;
                runLength = 1;
            }
            // A run that reaches the end of the line is scored here, because inside the loop runs
            // are scored only when the value changes.
            if (runLength < 5) continue;
            penalty += 3 + (runLength -= 5);
        }
        return penalty;
    }

    /**
     * Each 2x2 square of equal values adds 3, and overlapping squares count separately, e.g. a
     * 3-wide, 2-high block of one value holds two squares and scores 6.
     */
    static int computeBlockPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        int horizontal = 0;
        while (horizontal < height - 1) {
            byte[] bytesY = bytes[horizontal];
            for (int x = 0; x < width - 1; ++x) {
                byte value;
                value = bytesY[x];
                if (value != bytesY[x + 1] || value != bytes[horizontal + 1][x] || value != bytes[horizontal + 1][x + 1]) continue;
                ++penalty;
            }
            ++horizontal;
        }
        return 3 * penalty;
    }

    /**
     * Counts 1 0 1 1 1 0 1 along each row and column that has four cells free of 1 on at least one
     * side, clipped at the edge, at 40 per match. The loop variable penalty walks the x positions.
     */
    static int computeFinderPenalty(ByteMatrix matrix) {
        int penalty;
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        int horizontal = 0;
        while (horizontal < height) {
            penalty = 0;
            while (penalty < width) {
                byte[] bytesY = bytes[horizontal];
                if (penalty + 6 < width && bytesY[penalty] == 1 && bytesY[penalty + 1] == 0 && bytesY[penalty + 2] == 1 && bytesY[penalty + 3] == 1 && bytesY[penalty + 4] == 1 && bytesY[penalty + 5] == 0 && bytesY[penalty + 6] == 1 && (QrMaskScorer.isRunClear(bytesY, penalty - 4, penalty) || QrMaskScorer.isRunClear(bytesY, penalty + 7, penalty + 11))) {
                    ++count;
                }
                if (horizontal + 6 < height && bytes[horizontal][penalty] == 1 && bytes[horizontal + 1][penalty] == 0 && bytes[horizontal + 2][penalty] == 1 && bytes[horizontal + 3][penalty] == 1 && bytes[horizontal + 4][penalty] == 1 && bytes[horizontal + 5][penalty] == 0 && bytes[horizontal + 6][penalty] == 1 && (QrMaskScorer.isColumnRunClear(bytes, penalty, horizontal - 4, horizontal) || QrMaskScorer.isColumnRunClear(bytes, penalty, horizontal + 7, horizontal + 11))) {
                    ++count;
                }
                ++penalty;
            }
            ++horizontal;
        }
        return count * 40;
    }

    /**
     * Scores the dark share in steps of 10 per 5% away from half, with truncating division, e.g.
     * 60 dark of 100 gives |120 - 100| * 10 / 100 = 2, scoring 20.
     */
    static int computeBalancePenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int sum = 0;
        for (int y = 0; y < height; ++y) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; ++x) {
                if (bytesY[x] != 1) continue;
                ++sum;
            }
        }
        int total = width * height;
        int fivePercentVariances = Math.abs((sum << 1) - total) * 10 / total;
        return fivePercentVariances * 10;
    }

    /**
     * True means the mask formula is 0, so the module is flipped. Since + binds tighter than &, y
     * + x & 1 is (y + x) & 1, e.g. pattern 0 at x = 1, y = 2 gives 1, which means not masked.
     */
    static boolean isMaskApplied(int maskPattern, int x, int y) {
        int temp;
        int maskValue;
        switch (maskPattern) {
            case 0: {
                maskValue = y + x & 1;
                break;
            }
            case 1: {
                maskValue = y & 1;
                break;
            }
            case 2: {
                maskValue = x % 3;
                break;
            }
            case 3: {
                maskValue = (y + x) % 3;
                break;
            }
            case 4: {
                maskValue = y / 2 + x / 3 & 1;
                break;
            }
            case 5: {
                maskValue = y * x;
                maskValue = (maskValue & 1) + maskValue % 3;
                break;
            }
            case 6: {
                temp = y * x;
                maskValue = (temp & 1) + temp % 3 & 1;
                break;
            }
            case 7: {
                maskValue = y * x % 3 + (y + x & 1) & 1;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
            }
        }
        return maskValue == 0;
    }

    /**
     * True when values[from..till) holds no 1. Both bounds are clipped to the array, so a range
     * past either edge checks only the part inside.
     */
    private static boolean isRunClear(byte[] values, int from, int till) {
        from = Math.max(from, 0);
        till = Math.min(till, values.length);
        for (int pos = from; pos < till; ++pos) {
            if (values[pos] != 1) continue;
            return false;
        }
        return true;
    }

    /**
     * Applies the same check down column col over rows from..till, clipped to the row count.
     */
    private static boolean isColumnRunClear(byte[][] matrix, int col, int from, int till) {
        from = Math.max(from, 0);
        till = Math.min(till, matrix.length);
        for (int pos = from; pos < till; ++pos) {
            byte value = matrix[pos][col];
            if (value != 1) continue;
            return false;
        }
        return true;
    }
}
