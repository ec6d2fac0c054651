// Part of the stand-in for the app's server (see StandInServer): the downloads of the material
// center (zipurl material/zip/ID.zip), built from data/materials.json in the layout the app's
// DownloadTask unpacks per type, with plain placeholder pictures in the product's colour.
package com.baidu.network.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MaterialZips {
    static final String PREFIX = "/material/zip/";
    /** A frame template's config: 60-pixel corners on the editor's 600x600 reference, no fill. */
    private static final String FRAME_CONFIG = "pointAx=0\npointAy=0\npointBx=60\npointBy=60\nfillColor=#00000000\n";

    private MaterialZips() {
    }

    /**
     * The download of path (material/zip/ID.zip), or null for an unknown id. Stickers, accessories,
     * text and hot stickers (types 1, 3, 5, 6) are a zip of ID/ (icons), ID_img/ (as many
     * pictures) and config; a frame (7) is a zip of a frame template as the editor's FrameTemplate
     * reads it (config, corner0-3.png and the four edges); a full-screen frame (9) is a zip of
     * config and its landscape and portrait pictures h and v; collage backgrounds (11) are one
     * plain picture; the other types are a zip of config, icon.png and 0.png. A filter's config is
     * its recipe, the file data/recipes/ID.json.
     */
    static byte[] download(File dataDir, String path) throws IOException, JSONException {
        if (!path.startsWith(PREFIX) || !path.endsWith(".zip")) {
            return null;
        }
        String id = path.substring(PREFIX.length(), path.length() - ".zip".length());
        JSONObject product = find(dataDir, id);
        if (product == null) {
            return null;
        }
        int type = product.getInt("type");
        int rgb = Integer.parseInt(product.optString("color", "bbbbbb"), 16);
        if (type == 11) {
            return StandInServer.solidPng(480, 640, rgb);
        }
        JSONObject config = new JSONObject().put("id", product.getInt("id")).put("type_id", type)
                .put("name_en", product.optString("name")).put("desc_en", product.optString("desc"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        if (type == 1 || type == 3 || type == 5 || type == 6) {
            int amount = Math.max(1, product.optInt("amount", 3));
            for (int i = 1; i <= amount; i++) {
                put(zip, id + "/" + i + ".png", StandInServer.solidPng(64, 64, rgb));
            }
            for (int i = 1; i <= amount; i++) {
                put(zip, id + "_img/" + i + ".png", StandInServer.solidPng(200, 200, rgb));
            }
        } else if (type == 7) {
            for (String part : new String[]{"corner0", "corner1", "corner2", "corner3", "top", "bottom", "left", "right"}) {
                put(zip, part + ".png", StandInServer.solidPng(20, 20, rgb));
            }
        } else if (type == 9) {
            put(zip, "h", ringPng(640, 480, rgb));
            put(zip, "v", ringPng(480, 640, rgb));
        } else {
            put(zip, "icon.png", StandInServer.solidPng(120, 120, rgb));
            put(zip, "0.png", StandInServer.solidPng(480, 480, rgb));
        }
        File recipe = new File(dataDir, "recipes/" + id + ".json");
        put(zip, "config", type == 7 ? FRAME_CONFIG.getBytes(StandardCharsets.UTF_8)
                : recipe.exists() ? Files.readAllBytes(recipe.toPath())
                : config.toString().getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private static JSONObject find(File dataDir, String id) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dataDir, "materials.json").toPath()),
                StandardCharsets.UTF_8);
        JSONArray products = new JSONObject(text).getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A w x h PNG of a band of rgb, a tenth of the shorter side wide, around a transparent middle.
     */
    private static byte[] ringPng(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int band = Math.min(w, h) / 10;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x < band || y < band || x >= w - band || y >= h - band) {
                    image.setRGB(x, y, 0xFF000000 | rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
