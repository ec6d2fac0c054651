/*
 * Describes one shaped frame of a collage template, read from entry index of the template's
 * "ImageArray". The "type" value decides the extra data: type 3 gives mask and edit image paths,
 * type 2 a list of vertex integers, and type 1 a rotation angle. Every type also reads "size" and
 * "centre". Mask and edit bitmaps are loaded through loadScaledBitmap, which records the image's
 * unscaled size in bitmapWidth and bitmapHeight. getMaskBitmap falls back to a solid black bitmap
 * of the element size when no mask loads. Each bitmap is cached after its first non-null result.
 */
package cn.garrilix.motu.collage.model.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.motu.material.model.ProductInformation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图模板异形背景的数据
 */
public class ShapedElement {
    private int mType;
    private String maskPath;
    private String editPath;
    private String svgName;

    private Bitmap maskBitmap;
    private Bitmap editBitmap;
    /**
     * Holds the unscaled size of the image most recently loaded by loadScaledBitmap. Mask and edit
     * loads share it, so whichever loads last sets it.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private int mWidth;
    private int mHeight;
    private int centerX;    //图相对于模板中心
    private int centerY;

    private ArrayList<Integer> vertices;     //type=2
    private float rotate;                    //type=1

	private ProductInformation productInfo;

    /**
     * A JSONException stops parsing where it happens. For example, a type 3 entry without
     * "EditPic" leaves editPath null, and size and centre stay 0 because they are read afterwards.
     */
    public ShapedElement(ProductInformation productInfo, JSONObject jsonObject, int index, String resourcePath) {
        try {
        	this.productInfo = productInfo;

        	JSONArray jsonArray = jsonObject.getJSONArray("ImageArray");
            JSONObject element = jsonArray.getJSONObject(index);//每一个框的信息

            mType = element.getInt("type");
            if (mType == 3) {
                String maskName = element.getString("MaskPic");
                String editName = element.getString("EditPic");

                maskPath = resourcePath + "/" + maskName;
                editPath = resourcePath + "/" + editName;
                // The svg frame name comes from the position in the array, so index 0 gives "n1".
                if (maskPath.endsWith("svg")) {
                    svgName = "n" + (index + 1);
                }
            } else if (mType == 2) { //效果图顶点坐标
                vertices = new ArrayList<Integer>();
                JSONArray vArray = element.getJSONArray("vertex");
                for (int i = 0; i < vArray.length(); i++) {
                    vertices.add(vArray.getInt(i));
                }
            } else if (mType == 1) { //矩形框旋转角度
                rotate = (float) element.getDouble("rotate");
            }

            // Size and centre are read after the type-specific keys, so any failure above skips
            // them as well.
            JSONArray Array = element.getJSONArray("size");
            mWidth = Array.getInt(0);
            mHeight = Array.getInt(1);

            Array = element.getJSONArray("centre");
            centerX = Array.getInt(0);
            centerY = Array.getInt(1);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    /**
     * 获取缩放后的蒙板图
     */
    public Bitmap getMaskBitmap(Context context, float scale) {
        if (maskBitmap == null) {
            maskBitmap = loadScaledBitmap(context, maskPath, scale);
        }

        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.RGB_565);
            maskBitmap.eraseColor(Color.parseColor("#FF000000")); //填充为黑色

            if (bitmapHeight == 0 || bitmapWidth == 0) {
                bitmapWidth = maskBitmap.getWidth();
                bitmapHeight = maskBitmap.getHeight();
            }
        }
        return maskBitmap;
    }

    /**
     * 获取缩放后的编辑图
     */
    public Bitmap getEditBitmap(Context context, float scale) {
        // Unlike the mask, a failed edit load has no fallback. The null result is not cached, so
        // every call tries again.
        if (editBitmap == null) {
            editBitmap = loadScaledBitmap(context, editPath, scale);
        }
        return editBitmap;
    }

    /**
     * A null or empty path returns null. A path ending in "svg" goes to loadSvg with svgName, and
     * any other path is decoded as a bitmap.
     */
    private Bitmap loadScaledBitmap(Context context, String imagePath, float scale) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.endsWith("svg")) {
                bitmap = loadSvg(context, imagePath, svgName);
            }
            else {
                bitmap = loadBitmap(context, imagePath);
            }
            if (bitmap != null) {
                int ow = bitmap.getWidth();
                int oh = bitmap.getHeight();
                // Sizes are truncated: a 301x201 image at scale 0.5 becomes 150x100, while
                // bitmapWidth and bitmapHeight keep 301 and 201.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        (int) (ow * scale), (int) (oh * scale), true);
                // createScaledBitmap can hand back the same object, so the source is recycled only
                // when a new bitmap was made.
                if (bitmap != scaled) {
                	bitmap.recycle();
                }

                bitmap = scaled;
                bitmapWidth = ow;
                bitmapHeight = oh;
            }
        }
        return bitmap;
    }

    private Bitmap loadSvg(Context context, String imagePath, String svgName) {
        return null;
    }

    /**
     * Reads from the app assets or from the file system, depending on the product information. An
     * OutOfMemoryError while decoding is printed and gives null. The stream is closed on every
     * path.
     */
    private Bitmap loadBitmap(Context context, String imagePath) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            InputStream is = null;
            try {
            	if (productInfo.isAssetType()) {
            		is = context.getAssets().open(imagePath);
            	}
				else {
					is = new FileInputStream(imagePath);
				}
					
            	if (is != null) {
            		bitmap = BitmapFactory.decodeStream(is);
            	}
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
            finally {
                CloseUtils.closeQuietly(is);
            }
        }
        return bitmap;
    }

    public ArrayList<Integer> getVertices() {
        return vertices;
    }

    public float getRotate() {
        return rotate;
    }


}
