/*
 * Supplies a list adapter of effect thumbnails for one image. The constructor resolves the image's
 * file path and starts a LoadTask on the thread-pool executor. In the background the task reads
 * preset filter definitions from resource arrays, center-crops the image to a square, and applies
 * each filter to its own copy with rounded corners. Only then does it publish the finished list.
 * Until a list exists the adapter reports one invisible item. finishLoad, on the UI thread, clears
 * the loading flag, notifies the list and reports success to any listener. getView tags each row
 * with its filter so click handlers can read it.
 */
package cn.garrilix.motu.photonow.result;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.filters.onekey.CustomOneKeyFilter;
import cn.garrilix.motu.effectlib.EffectManager;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.lib.logging.ImageFileUtils;

import com.baidu.photowonder.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    private ArrayList<ImageFilters> filters = null;
    protected Activity activity;
    private boolean loading;
    private String imagePath;
    private boolean loadSucceeded;
    private Bitmap sourceBitmap;

    public interface LoadListener {
        public void onLoadFinished(boolean success);
    }
    private LoadListener listener;

    /**
     * Raw AsyncTask, so the result travels as an Object. doInBackground returns an Integer, 0 on
     * success and -1 on failure, which onPostExecute casts back.
     */
    private class LoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            loading = true;
            loadSucceeded = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFilters(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishLoad((Integer) o);
        }

        protected Integer loadFilters(Object... params) {
            int result = 0;
            try {
                ArrayList<ImageFilters> filters = new ArrayList<ImageFilters>();
                Resources resources = activity.getResources();
                // Each entry names another typed array for one filter, holding in order: name,
                // class name, description, product id and product type name.
                TypedArray preFilters = resources.obtainTypedArray(R.array.u);

                try{
                    for (int i = 0; i < preFilters.length(); i++) {
                        int id = preFilters.getResourceId(i, 0);
                        TypedArray filter = resources.obtainTypedArray(id);
                        ImageFilters product = new ImageFilters();
                        product.setDownload(false);
                        product.setContext(activity);
                        product.mProductName = filter.getString(0);
                        product.setClassName(filter.getString(1));
                        product.mDescription = filter.getString(2);
                        product.setProductId(filter.getInt(3, 0));
                        product.mProductType = ProductUtils.getTypeByName(filter.getString(4));
                        // Keeps only filters that report themselves initialized, so an entry with
                        // incomplete data is left out of the strip.
                        if(product.isInitialized()) {
                            filters.add(product);
                        }
                        filter.recycle();
                    }
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                preFilters.recycle();

                // decodeFile returns null for a file it cannot decode. The getWidth call below
                // then throws, and the outer catch turns that into result -1.
                sourceBitmap = BitmapFactory.decodeFile(imagePath);

                // Scale the shorter side to the thumbnail size, then center-crop a square
                int size = activity.getResources().getDimensionPixelSize(R.dimen.fy);
                int width = size;
                int height = size;

                int bitmapWidth = sourceBitmap.getWidth();
                int bitmapHeight = sourceBitmap.getHeight();
                int dx = 0, dy = 0;

                // Example with size 100: a 400x300 image takes the else branch. width becomes 400
                // * 100 / 300 = 133 and dx = (133 - 100) / 2 = 16, so the crop is the 100x100
                // square starting at x 16. A portrait image does the same along its height.
                if (bitmapWidth < bitmapHeight) {
                    height = (int) (((float) bitmapHeight * (float) size) / (float) bitmapWidth);
                    dy = (height - size) / 2;
                } else {
                    width = (int) (((float) bitmapWidth * (float) size) / (float) bitmapHeight);
                    dx = (width - size) / 2;
                }

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
                Bitmap croppedBitmap = scaledBitmap;

                // A square source scales straight to size x size with zero offsets, so this test
                // holds, nothing is cropped and croppedBitmap stays the scaled bitmap.
                if (dx + size >= scaledBitmap.getWidth() && dy + size >= scaledBitmap.getHeight()) {
                    // do nothing
                } else {
                    croppedBitmap = Bitmap.createBitmap(scaledBitmap, dx, dy, size, size);
                }

                // Scaling or cropping can return the same bitmap object, so an intermediate bitmap
                // is recycled only when it is not the one kept as the crop.
                if (scaledBitmap != croppedBitmap && scaledBitmap != sourceBitmap) {
                    scaledBitmap.recycle();
                }
                if (sourceBitmap != croppedBitmap) {
                    sourceBitmap.recycle();
                }
                // Cleared so the field never points at a recycled bitmap.
                sourceBitmap = null;

                for (int i = 0; i < filters.size(); i++) {
                    // Each filter gets a fresh mutable copy, because the effect's output ends up
                    // in the bitmap it is given. Without the copy, each thumbnail would carry the
                    // previous filters too.
                    Bitmap bitmapTemp = croppedBitmap.copy(croppedBitmap.getConfig(), true);
                    ImageFilters filter = filters.get(i);

                    // A downloaded filter first has its definition passed into a
                    // CustomOneKeyFilter; a built-in one uses the loaded class directly. Both end
                    // as a thumbnail with 8px rounded corners.
                    if (filter.isDownload()) {
                        CustomOneKeyFilter customfilter = (CustomOneKeyFilter) EffectManager.loadEffectClass(filter.getClassName(), null);
                        customfilter.setFilters(filter);
                        EffectManager.getInstance(null).applyOneKeyEffect(activity, customfilter, bitmapTemp, null);
                        filter.setDataBitmap(roundCorners(bitmapTemp, 8.0f));
                    } else {
                        Object lib = EffectManager.loadEffectClass(filter.getClassName(), null);
                        EffectManager.getInstance(null).applyOneKeyEffect(activity, lib, bitmapTemp, null);
                        filter.setDataBitmap(roundCorners(bitmapTemp, 8.0f));
                    }
                }

                // Every filter has its own copy by now, so the shared crop can be released.
                croppedBitmap.recycle();

                // Published only after every thumbnail exists, so the adapter never shows a
                // half-built list. On failure, any earlier list stays in place.
                FilterAdapter.this.filters = filters;
            }  catch (Exception e) {
                e.printStackTrace();
                result = -1;
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                result = -1;
            } catch (ExceptionInInitializerError eiie) {
                eiie.printStackTrace();
                result = -1;
            }
            return result;
        }

        /**
         * Draws a rounded rectangle as a mask, then SRC_IN keeps source pixels only inside it,
         * leaving the corners transparent. The source is recycled, so callers must use only the
         * returned bitmap.
         */
        private Bitmap roundCorners(Bitmap source, float pixels) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);

            source.recycle();
            return output;
        }

        /**
         * Runs on the UI thread through onPostExecute. A result of 0 counts as success, and
         * notifyDataSetChanged makes the list redraw with the new thumbnails.
         */
        protected void finishLoad(Integer result) {
            try {
                loading = false;
                loadSucceeded = (result == 0);
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onLoadFinished(loadSucceeded);
                }
            }catch (Exception e) {
                e.printStackTrace();            }
            catch (OutOfMemoryError oom){
                oom.printStackTrace();
            }
        }
    }

    public FilterAdapter(Activity activity, Uri uri) {
        super();
        this.activity = activity;
        imagePath = ImageFileUtils.getFilePath(activity, uri);
        refresh();
    }

    /**
     * Each call starts a new task on the shared thread pool, so it can run alongside other
     * AsyncTasks.
     */
    public void refresh() {
        LoadTask loader = new LoadTask();
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getCount() {
        // Reports one item while no list exists, which shows as a single invisible placeholder; a
        // loaded but empty list gives 0.
        return (filters != null) ? filters.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return getFilter(position);
    }

    public ImageFilters getFilter(int i) {
        // Gives null before loading finishes or when the list is empty, and getItemId then reports
        // -1.
        return (filters != null && filters.size() > 0 && i <= filters.size()) ? filters.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        ImageFilters filter = getFilter(position);
        return filter != null ? filter.getProductId() : -1;
    }

    private class FilterViewHolder {
        public TextView nameView;
        public ImageView imageView;
        public LinearLayout itemLayout;

        public FilterViewHolder(View rootView) {
            nameView = (TextView) rootView.findViewById(com.facebook.ads.R.id.text);
            imageView = (ImageView) rootView.findViewById(R.id.mj);
            itemLayout = (LinearLayout) rootView.findViewById(R.id.mi);
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View newView = convertView;
        try{
            FilterViewHolder holder = null;

            // Reuses convertView only when it is a LinearLayout, which is expected to carry a
            // holder as its tag. Otherwise a fresh row is inflated and its holder stored as its
            // tag.
            if (null == convertView || (!(convertView instanceof LinearLayout))) {
                LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                newView = mInflater.inflate(R.layout.em, viewGroup, false);
                holder = new FilterViewHolder(newView);
                applyItemLayout(holder);
                newView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }

            ImageFilters filter = this.getFilter(i);

            if (null != filter) {
                newView.setVisibility(View.VISIBLE);
                holder.nameView.setText(filter.mProductName);
                holder.imageView.setImageBitmap(filter.getDataBitmap());
            } else {
                // The placeholder row keeps its space but shows nothing.
                newView.setVisibility(View.INVISIBLE);
            }
            // EffectResultItem reads this tag on click to find the chosen filter; null marks the
            // placeholder.
            newView.setTag(R.id.y, filter);
            return newView;
        } catch (OutOfMemoryError oom) {
            // If binding fails, the row is returned as it stands: convertView, or null when
            // inflation itself failed.
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newView;
    }

    /**
     * Sizes rows so four fit across the window width minus padding on both sides, each row 1.1
     * times as tall as it is wide. Example: a 1080 window with padding 30 gives listWidth 1020,
     * rows 255x280 and side padding 31.
     */
    protected void applyItemLayout(FilterViewHolder holder) {
        int padding = (int) activity.getResources().getDimension(R.dimen.dm);
        int listWidth = DisplayUtil.getWindowWidth(activity) - 2 * padding;
        int itemWidth = (int) (listWidth / 4.0f);
        int itemHeight = (int) (itemWidth * 1.1f);
        ViewGroup.LayoutParams layoutParams = holder.itemLayout.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        int itemPadding = (int) (listWidth / 32.0f);
        holder.itemLayout.setLayoutParams(layoutParams);
        holder.itemLayout.setPadding(itemPadding, 0, itemPadding, 0);
    }
}
