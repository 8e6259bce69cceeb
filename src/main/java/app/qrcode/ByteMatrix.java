/*
 * Holds a width-by-height grid of bytes stored row-major as bytes[y][x], while the accessors take
 * x first. toString renders cells with 0 and 1 as digits and any other value as blanks, one text
 * line per row.
 */
package app.qrcode;

import java.util.Arrays;

public final class ByteMatrix {
    /**
     * The outer index is the row (y) and the inner one the column (x); getBytes returns this array
     * itself, so writes through it change the matrix.
     */
    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public void fill(byte value) {
        byte[][] arrby = bytes;
        int n = arrby.length;
        for (int i = 0; i < n; ++i) {
            Arrays.fill(arrby[i], value);
        }
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public byte[][] getBytes() {
        return bytes;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void set(int x, int y, int value) {
        // The cast keeps only the low 8 bits of value, e.g. 257 is stored as 1.
        bytes[y][x] = (byte)value;
    }

    public void setBoolean(int x, int y, boolean bit) {
        bytes[y][x] = (byte)(bit ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell renders as two characters, e.g. a 2x1 matrix holding 1 then 0 gives " 1 0" and
        // a newline.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; ++x) {
                switch (bytesY[x]) {
                    // Any value other than 0 or 1 prints as two spaces.
                    default: {
                        result.append("  ");
                        break;
                    }
                    case 0: {
                        result.append(" 0");
                        break;
                    }
                    case 1: {
                        result.append(" 1");
                    }
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
