package cn.garrilix.lib.filters;

import android.content.Context;

import cn.garrilix.lib.CloseUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Reads a tone curve file into red, green and blue 256-entry tables.
 *
 * The file is plain text. Blank lines and lines starting with '#' are skipped. Every other line
 * is a channel name followed by control points "in:out" (both 0..255), e.g.
 *
 * <pre>
 * RGB 0:0 128:140 255:255
 * R 0:10 255:245
 * </pre>
 *
 * The channel is R, G, B or RGB (all three; later lines override it). Points are joined by
 * straight lines, the curve is flat before the first point and after the last. A channel the
 * file does not name, or a file that cannot be read, keeps the identity curve.
 */
public class CurveLoader {

    private final int[] red = identity();
    private final int[] green = identity();
    private final int[] blue = identity();

    /** Reads the curve from the app's assets, e.g. "curves/banlan.dat". */
    public CurveLoader(Context context, String assetPath) {
        this(context, false, assetPath);
    }

    /** Reads the curve from a file path when isFile is set, otherwise from the assets. */
    public CurveLoader(Context context, boolean isFile, String path) {
        InputStream in = null;
        try {
            in = isFile ? new FileInputStream(path) : context.getAssets().open(path);
            parse(new BufferedReader(new InputStreamReader(in, "UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // a malformed line: the curves read so far stay
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    public int[] getRedCurve() {
        return red;
    }

    public int[] getGreenCurve() {
        return green;
    }

    public int[] getBlueCurve() {
        return blue;
    }

    private void parse(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            String channel = parts[0].toUpperCase();
            int[] table = toTable(parts);
            if (channel.equals("RGB")) {
                System.arraycopy(table, 0, red, 0, 256);
                System.arraycopy(table, 0, green, 0, 256);
                System.arraycopy(table, 0, blue, 0, 256);
            } else if (channel.equals("R")) {
                System.arraycopy(table, 0, red, 0, 256);
            } else if (channel.equals("G")) {
                System.arraycopy(table, 0, green, 0, 256);
            } else if (channel.equals("B")) {
                System.arraycopy(table, 0, blue, 0, 256);
            }
        }
    }

    /** Builds a table from the "in:out" points in parts[1..]. */
    private static int[] toTable(String[] parts) {
        int n = parts.length - 1;
        if (n <= 0) {
            return identity();
        }
        int[][] points = new int[n][2];
        for (int i = 0; i < n; i++) {
            String[] xy = parts[i + 1].split(":");
            points[i][0] = CMTProcessor.clamp255(Integer.parseInt(xy[0].trim()));
            points[i][1] = CMTProcessor.clamp255(Integer.parseInt(xy[1].trim()));
        }
        Arrays.sort(points, new java.util.Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] - b[0];
            }
        });
        int[] table = new int[256];
        int p = 0;
        for (int x = 0; x < 256; x++) {
            while (p < n - 1 && points[p + 1][0] <= x) {
                p++;
            }
            if (x <= points[0][0]) {
                table[x] = points[0][1];
            } else if (p == n - 1) {
                table[x] = points[n - 1][1];
            } else {
                int x0 = points[p][0], y0 = points[p][1];
                int x1 = points[p + 1][0], y1 = points[p + 1][1];
                table[x] = y0 + Math.round((float) (y1 - y0) * (x - x0) / (x1 - x0));
            }
        }
        return table;
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        return table;
    }
}
