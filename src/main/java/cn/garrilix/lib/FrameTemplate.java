package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A photo frame read from a folder (in the assets or unpacked from a download): a "config" text
 * file of key=value lines and the pictures of its parts.
 * <pre>
 * pointAx=0        inner offset of the corner, x and y, against a 600x600 reference
 * pointAy=0
 * pointBx=60       corner size, x and y, against a 600x600 reference
 * pointBy=60
 * fillColor=#00000000   colour inside the frame when there is no fill.png
 * </pre>
 * Pictures: corner0.png (top left), corner1.png (top right), corner2.png (bottom right),
 * corner3.png (bottom left), top.png, bottom.png, left.png, right.png, fill.png (optional).
 */
public class FrameTemplate {
    public int pointAx;
    public int pointAy;
    public int pointBx = 60;
    public int pointBy = 60;
    public int fillColor = Color.TRANSPARENT;
    public Bitmap topEdge;
    public Bitmap bottomEdge;
    public Bitmap leftEdge;
    public Bitmap rightEdge;
    public Bitmap fillBitmap;
    private final Bitmap[] corners = new Bitmap[4];

    private final Context context;
    private final String dir;
    private final boolean fromAssets;

    /**
     * dir ends with a separator; fromAssets reads it from the assets, otherwise from files.
     */
    public FrameTemplate(Context context, String dir, boolean fromAssets) {
        this.context = context;
        this.dir = dir;
        this.fromAssets = fromAssets;
        readConfig();
        for (int i = 0; i < 4; i++) {
            corners[i] = loadBitmap("corner" + i + ".png");
        }
        topEdge = loadBitmap("top.png");
        bottomEdge = loadBitmap("bottom.png");
        leftEdge = loadBitmap("left.png");
        rightEdge = loadBitmap("right.png");
        fillBitmap = loadBitmap("fill.png");
    }

    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left.
     */
    public Bitmap getCorner(int index) {
        return corners[index];
    }

    /**
     * A frame can be drawn when all corners and edges loaded and the corner size is positive.
     */
    public boolean isValid() {
        for (Bitmap corner : corners) {
            if (corner == null) {
                return false;
            }
        }
        return topEdge != null && bottomEdge != null && leftEdge != null && rightEdge != null
                && pointBx > 0 && pointBy > 0;
    }

    private InputStream open(String name) throws IOException {
        if (fromAssets) {
            return context.getAssets().open(dir + name);
        }
        return new FileInputStream(new File(dir + name));
    }

    private void readConfig() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(open("config"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                try {
                    if ("pointAx".equals(key)) {
                        pointAx = Integer.parseInt(value);
                    } else if ("pointAy".equals(key)) {
                        pointAy = Integer.parseInt(value);
                    } else if ("pointBx".equals(key)) {
                        pointBx = Integer.parseInt(value);
                    } else if ("pointBy".equals(key)) {
                        pointBy = Integer.parseInt(value);
                    } else if ("fillColor".equals(key)) {
                        fillColor = Color.parseColor(value);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(reader);
        }
    }

    private Bitmap loadBitmap(String name) {
        InputStream in = null;
        try {
            in = open(name);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }
}
