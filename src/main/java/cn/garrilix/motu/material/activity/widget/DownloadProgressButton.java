/*
 * A button that shows one product's download or payment state and paints download progress as a
 * filled rounded rectangle, either vertically or horizontally. bindItem maps the product's
 * ProductState to the int state and attaches the button to a running DownloadTask. handleClick
 * then acts on that state: it starts a download, opens the product, or only reports analytics
 * events. DownloadTask callbacks go through updateProgress or handleDownloadFailure, which update
 * state and product.mState on the UI thread and pass results to the DownloadCallback. updateView
 * picks the background, label and icon for each state, and onDraw adds the progress fill.
 */
package cn.garrilix.motu.material.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.network.HttpWorker;
import cn.garrilix.lib.network.ResponseListener;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.dailog.PromptDialog;
import cn.garrilix.motu.dailog.SdcardFullDialog;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.download.DownloadTask;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AttrIds;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.network.UrlConstants;
import com.baidu.photowonder.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadProgressButton extends RelativeLayout implements DownloadTask.DownloadListener2 {
    private Activity activity;
    private Paint paint;
    /**
     * A percentage from 0 to 100, set by updateProgress and read by both draw methods and the "%"
     * label.
     */
    private int progress = 0;
    private Rect clipBounds = new Rect();
    private RectF rect = new RectF();

    /**
     * Uses the codes in the comment above style; handleClick, the draw methods and updateView all
     * switch on it.
     */
    private int state = 0;

    public interface DownloadCallback {
        void onProgress(int progress);

        void onDownloadFinished(final ProductInformation product, boolean success);
    }
    private int layoutId = R.layout.d5;
    private TextView label;
    private ImageView icon;

    ProductInformation product = null;
    DownloadCallback listener = null;
    private int strokeWidth = 3;
    private int cornerRadius = 4;
    private boolean horizontal;

    /**
     * Maps an event name to a value and an enabled flag; reportEvents sends an event only when its
     * name and value are non-empty and the flag is true.
     */
    private final class EventQueue {
        Map<String, Pair<String, Boolean>> eventMap= new HashMap<>();
    }
    private EventQueue payEvents = new EventQueue();
    private EventQueue downloadEvents = new EventQueue();
    private EventQueue commonEvents = new EventQueue();

    public DownloadProgressButton(Context context) {
        super(context);
        // The context must be an Activity or this cast throws; this constructor keeps the default
        // 3 px stroke and 4 px radius, with style 0 and vertical drawing.
        activity = (Activity)context;
        initView();
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                AttrIds.ProcessBtnAttrs.DownloadProcessBtn);
        try {
            // layoutId must be read before initView, which inflates it; indexes 0, 1 and 2 follow
            // the order of the DownloadProcessBtn attribute array.
            layoutId = attributes.getResourceId(0, layoutId);
            style = attributes.getInt(1, 0);
            horizontal = attributes.getBoolean(2, false);
        } finally {
            attributes.recycle();
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dp values are converted to pixels and truncated: at density 1.5, 1 dp gives 1 px and
        // 3 dp gives 4 px.
        strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        cornerRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics);

        initView();
        // Set after initView, which is fine because initView does not use activity.
        activity = (Activity)context;
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // view attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                AttrIds.ProcessBtnAttrs.DownloadProcessBtn);
        // Same attribute reading as the two-argument constructor, but without try/finally around
        // recycle.
        layoutId = attributes.getResourceId(0, layoutId);
        style = attributes.getInt(1, 0);
        horizontal = attributes.getBoolean(2, false);
        attributes.recycle();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        cornerRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics);

        initView();
        activity = (Activity)context;
    }

    private void initView() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.dg));
        paint.setAntiAlias(true);
        // Inflates into this view with attach set to true, so the label and icon lookups below
        // search the inflated children.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        label = (TextView)findViewById(R.id.o8);
        label.setSingleLine(true);
        icon = (ImageView)findViewById(R.id.o7);
    }

    private void reportStartEvents() {
        reportEvents(commonEvents);
        // Common events are always sent; pay events are added when the product can be downloaded.
        if (product.canDownload()) {
            reportEvents(payEvents);
        }
    }

    /**
     * The flag is passed through unchanged to openProduct; states 1, 5 and 6 ignore clicks.
     */
    public void handleClick(boolean trackInAppSettings) {
        switch (state) {
            case 0:
            case 7:
                try {
                    // When storage is low a dialog is shown and state stays 0 or 7, but the start
                    // events below are still reported.
                    if (StorageUtils.isSdcardSpaceLow()) {
                        new SdcardFullDialog(getContext()).show();
                    } else {
                        state = 1;
                        startDownload();
                        refresh();
                    }
                    reportStartEvents();
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
                break;
            case 2:
                product.openProduct(getContext(), trackInAppSettings);
                break;
            case 3:
            case 4:
                // States 3 (needs payment) and 4 (query failed) only report events here.
                reportPayEvents();
                break;
        }
    }

    private void reportPayEvents() {
        reportEvents(commonEvents);
        // Download events are added only when payment is required.
        if (product.isPayRequired()) {
            reportEvents(downloadEvents);
        }
    }

    private void reportEvents(EventQueue eventQueue) {
        for (String eventName : eventQueue.eventMap.keySet()) {
            if (!TextUtils.isEmpty(eventName)) {
                Pair<String, Boolean> pair = eventQueue.eventMap.get(eventName);
                if (pair.second && !TextUtils.isEmpty(pair.first)) {
                    UmengCount.onEvent(getContext(), eventName, pair.first);
                }
            }
        }
    }

    public void bindItem(ProductInformation productInformation, DownloadCallback downloadCallback) {
        // Rows can be reused for another product, so the button detaches from the previous
        // product's task and resets progress; otherwise old callbacks would repaint the new item.
        if (product != null) {
            progress = 0;
            DownloadTask oldTask = DownloadManager.getInstance().getTask(product.mProductId + "");
            if (oldTask != null) {
                oldTask.removeListener(this);
            }
        }
        product = productInformation;
        listener = downloadCallback;
        switch (product.mState) {
            case NOT_CHOOSE:
                state = 0;
                break;
            case NEED_PAY:
                state = 3;
                break;
            case HAS_PAY:
                state = 7;
                break;
            case DOWNLOAD_SUCCESS:
                state = 2;
                break;
            case DOWNLOADING:
                state = 1;
                Logger2.d("dpb", " 111111 bindItemInfo id | " + product.mProductId + " name " + product.mProductName + "btn id " + this.toString());
                // Tasks are keyed by the product id as a string, the same key startDownload
                // registers under.
                DownloadTask task = DownloadManager.getInstance().getTask(product.mProductId + "");
                if (task != null) {
                    Logger2.d("dpb", "2222 bindItemInfo id " + product.mGoogleId + " state " + product.mState);
                    task.addListener(this);
                } else {
                    // No live task for a product marked DOWNLOADING means the download is gone;
                    // local availability then decides between done (2) and failed (0), and mState
                    // is corrected to match.
                    if (ProductUtils.isProductAvailable(product.mProductType, product.mProductId, product.mIsFree)) {
                        product.mState = ProductInformation.ProductState.DOWNLOAD_SUCCESS;
                        state = 2;
                    } else {
                        product.mState = ProductInformation.ProductState.DOWNLOAD_FAILED;
                        state = 0;
                    }
                }
                break;
            case DOWNLOAD_FAILED:
                state = 0;
                break;
            case QUERY_FAILED:
                state = 4;
                break;
            case QUERY_LOADING:
                state = 5;
                break;
            case PAYING:
                state = 6;
                break;
        }
        updateView();
    }

    private void drawVerticalProgress(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        // Both draw methods inset the clip bounds by strokeWidth on each side, so the fill stays
        // inside the border.
        rect.left = clipBounds.left + strokeWidth;
        rect.right = clipBounds.right - strokeWidth;
        rect.bottom = clipBounds.bottom - strokeWidth;
        rect.top = clipBounds.top + strokeWidth;
        switch (state) {
            case 1:
                // Fills from the bottom up: with an inset height of 100 px and progress 30, top
                // moves down by 70 px, leaving a 30 px bar; nothing is drawn outside state 1.
                rect.top = rect.top + (1 - progress / 100f) * (rect.bottom - rect.top);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                break;
            default:
                break;
        }
    }

    private void drawHorizontalProgress(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        rect.left = clipBounds.left + strokeWidth;
        rect.right = clipBounds.right - strokeWidth;
        rect.bottom = clipBounds.bottom - strokeWidth;
        rect.top = clipBounds.top + strokeWidth;

        // Fills from left to right in every state: with an inset width of 200 px and progress 25,
        // right becomes left plus 50; at 0 the rectangle has zero width.
        rect.right = (rect.left + (rect.right - rect.left) * (progress / 100f));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is drawn after super.onDraw, on top of the background.
        if (horizontal) {
            drawHorizontalProgress(canvas);
        } else {
            drawVerticalProgress(canvas);
        }
    }

    public void setState(int state) {
        this.state = state;
        updateView();
    }

    public int getState() {
        return state;
    }

    // States: 0 not downloaded, 1 downloading, 2 downloaded, 3 needs payment,
    // 4 query failed, 5 querying, 6 paying, 7 paid
    private int style;
    protected void updateView() {
        // In horizontal mode only the progress fill changes, so the background, label and icon are
        // left as they are.
        if (!horizontal) {
            // Style 0 uses icons for most states, while other styles use text labels; in style 0,
            // state 7 has no case and keeps its current look.
            if (style == 0) {
                switch (state) {
                    case 0:
                        this.setBackgroundResource(R.drawable.lm);
                        label.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                        icon.setImageResource(R.drawable.uv);
                        break;
                    case 1:
                        this.setBackgroundResource(R.drawable.lm);
                        label.setVisibility(VISIBLE);
                        label.setText(progress + "%");
                        icon.setVisibility(GONE);
                        break;
                    case 2:
                        this.setBackgroundResource(R.drawable.ln);
                        label.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                        icon.setImageResource(R.drawable.w6);
                        // Resetting progress here means a later switch back to state 1 starts its
                        // label at 0%.
                        progress = 0;
                        break;
                    case 3:
                        this.setBackgroundResource(R.drawable.lm);
                        label.setText(product.mPrice);
                        label.setVisibility(VISIBLE);
                        icon.setVisibility(GONE);
                        break;
                    case 4:
                        this.setBackgroundResource(R.drawable.lm);
                        label.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                        icon.setImageResource(R.drawable.w5);
                        break;
                    case 5:
                        this.setBackgroundResource(0);
                        label.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                        // The animation drawable is loaded and started in a runnable posted to the
                        // icon, so it runs from the view's message queue rather than inside this
                        // call.
                        icon.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    AnimationDrawable animationDrawable = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.ec);
                                    icon.setImageDrawable(animationDrawable);
                                    animationDrawable.start();
                                }
                            }
                        });
                        break;
                    case 6:
                        this.setBackgroundResource(R.drawable.lm);
                        label.setText(R.string.r8);
                        label.setVisibility(VISIBLE);
                        icon.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (state) {
                    case 0:
                        this.setBackgroundResource(R.drawable.eb);
                        label.setVisibility(VISIBLE);
                        label.setTextColor(DownloadProgressButton.this.getResources().getColor(R.color.dg));
                        label.setText(R.string.hr);
                        icon.setVisibility(GONE);
                        break;
                    case 1:
                        this.setBackgroundResource(R.drawable.vr);
                        label.setVisibility(VISIBLE);
                        label.setTextColor(0xffffffff);
                        label.setText(progress + "%");
                        icon.setVisibility(GONE);
                        break;
                    case 2:
                        this.setBackgroundResource(R.drawable.ed);
                        label.setVisibility(VISIBLE);
                        label.setTextColor(0xffffffff);
                        label.setText(R.string.ht);
                        icon.setVisibility(GONE);
                        break;
                    case 3:
                        label.setText(product.mPrice);
                        label.setTextColor(Color.parseColor("#FFFFFF"));
                        this.setBackgroundResource(R.drawable.ut);
                        label.setVisibility(VISIBLE);
                        icon.setVisibility(GONE);
                        break;
                    case 4:
                        this.setBackgroundResource(R.drawable.eb);
                        label.setVisibility(VISIBLE);
                        label.setText(R.string.hd);
                        icon.setVisibility(INVISIBLE);
                        break;
                    case 5:
                        this.setBackgroundResource(0);
                        label.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                        icon.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimationDrawable animationDrawable = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.ec);
                                icon.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                        });
                        break;
                    case 6:
                        this.setBackgroundResource(R.drawable.lm);
                        label.setText(R.string.r8);
                        label.setVisibility(VISIBLE);
                        icon.setVisibility(GONE);
                        break;
                    case 7:
                        this.setBackgroundResource(R.drawable.eb);
                        label.setVisibility(VISIBLE);
                        label.setText(R.string.i6);
                        icon.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
            // invalidate schedules onDraw so the fill matches the new state.
            invalidate();
        } else {
            invalidate();
        }
    }

    public void refresh() {
        updateView();
    }

    private void startDownload() {
        if (product != null) {
            // Marks the product as downloading before the task starts, so a later bindItem of the
            // same product finds DOWNLOADING and attaches to this task.
            product.mState = ProductInformation.ProductState.DOWNLOADING;
            state = 1;
            DownloadTask downloadTask = new DownloadTask(product, this);
            // This button is the task's listener, so onProgress2 and onError2 come back here.
            DownloadManager.getInstance().startTask(product.mProductId + "", downloadTask);
        }
    }

    public void updateProgress(int progress) {
        // The fields are written on the calling thread; the callback, dialog and view work run on
        // the UI thread.
        this.progress = progress;
        this.state = 1;
        final int newProgress = progress;
        // ui update
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the argument rather than the field, so a newer update cannot change what
                // this runnable sees. Completion is detected only at exactly 100.
                if (newProgress == 100) {
                    // Completion sets state 2 and DOWNLOAD_SUCCESS; the dialog is shown only for
                    // products that are not decorations.
                    state = 2;
                    product.mState = ProductInformation.ProductState.DOWNLOAD_SUCCESS;
                    Logger2.d("dlog", "download successname " + product.mProductName);
                    if (!product.mProductType.isDecoration()) {
                        showStorageDialog();
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("material_id", String.valueOf(product.mProductId));
                    // Reports the finished download with material_id as a GET parameter; both
                    // response callbacks are empty, so the outcome has no effect here.
                    new VolleyHttpWorker(activity, UrlConstants.materialDownloadNumUrl, HttpWorker.HttpMethod.GET, params).execute(new ResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    if (listener != null) {
                        listener.onDownloadFinished(product, true);
                    }
                } else {
                    // Any value other than 100, including repeats, is passed on as plain progress.
                    if (listener != null) {
                        listener.onProgress(newProgress);
                    }
                }
                // refresh runs after either branch, so the label and fill show the new progress or
                // the finished state.
                refresh();
            }
        });

    }

    public void handleDownloadFailure() {
        // The state is reset right away, so the button falls back to state 0 (not downloaded) and
        // a new click can retry.
        progress = 0;
        state = 0;
        product.mState = ProductInformation.ProductState.DOWNLOAD_FAILED;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger2.d("dlog", "download fail " + product.mProductName);
                ToastUtils.showLongRes(R.string.ib);
                if (listener != null) {
                    listener.onDownloadFinished(product, false);
                }
                refresh();
            }
        });
    }

    @Override
    public void onProgress2(long currBytes, long totalBytes) {
        Logger2.d("dpb", "currbytes " + currBytes + " tottal byte " + totalBytes + " btn id " + this.toString());
        // A total of zero is skipped, which avoids dividing by zero; the multiply is done in long,
        // so large files do not overflow.
        if (totalBytes != 0) {
            // Integer division truncates: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99,
            // so 100 is reached only when every byte has arrived.
            updateProgress((int) (100 * currBytes / totalBytes));
        }
    }

    @Override
    public void onError2() {
        handleDownloadFailure();
    }

    private void showStorageDialog() {
        // Shown at most once per install: the setting is written before showing, and the dialog is
        // skipped while the activity is finishing.
        if (!AppSettings.isNewMaterialFirstDownloadSuccess() && !activity.isFinishing()) {
            AppSettings.setNewMaterialFirstDownloadSuccess(true);
            PromptDialog.newInstance().show(activity.getFragmentManager(), "");
        }
    }
}
