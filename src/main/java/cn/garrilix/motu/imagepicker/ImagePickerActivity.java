/*
 * Lets the user choose images from the device's external media store: either one image, which is
 * returned to the caller or opened for editing (pick mode), or several images collected into a
 * strip for a collage. A MediaScanner thread queries the store newest-first and fills allImages
 * and folders. It then posts message 1 to ActivityHandler, which builds shownImages and shows the
 * two-page home pager. Grid clicks reach onItemClick, which either hands the image on or adds a
 * ThumbnailView to selectedStrip and to the shared ImagePickerConfig selection, as PickQuota
 * allows. listMode records the screen in front, so the back key first leaves a folder grid and
 * only then finishes.
 */
package cn.garrilix.motu.imagepicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.PageRouter;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.collage.CollageEditorActivity;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.image.cache.AsyncTask;
import cn.garrilix.motu.imageloader.ImageLoader;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePickerActivity extends BaseWonderFragmentActivity implements
        AdapterView.OnItemClickListener, TopBarLayout.OnBackClickListener {
    /**
     * Which list is in front. onBackClick uses it to choose between returning home and finishing,
     * and onItemClick uses it to choose the event label.
     */
    private enum ListMode {
        HomeImages, HomeAlbums, // fragments for filling home page
        ImagesInFolder, // list for images in the same folder
        None, // for no listMode
    }

    protected boolean returnDirectly;

    /**
     * Only the last path segment is used: the scan compares it with each image folder's parent
     * name to find DCIM subfolders.
     */
    private final static String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * The default save directory with its final character cut off; the scan keeps the segment
     * after the last "/" as the app folder name to look for.
     */
    private final static String appDirPath = LibUtil.getDefaultSaveDirectory().substring(0, LibUtil.getDefaultSaveDirectory().length() - 1);
    /**
     * Static, so the value is shared by every instance of this activity; volatile, so writes are
     * visible across threads.
     */
    private volatile static ListMode listMode = ListMode.None;
    /**
     * When true, the next onStart resets it and finishes the activity.
     */
    private static boolean finishPending = false;
    /**
     * When true, onResume empties selectedStrip once and resets the flag; openCollageEditor also
     * resets it.
     */
    private static boolean clearSelectedViews = false;
    /**
     * Set from the result of request code 0 and passed to PhotoWonder.launchWithEffect when an
     * image is picked without a pickType.
     */
    private int effectId = 0;

    /**
     * Shared by every instance; runs the ThumbnailLoader tasks, at most six at a time.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(6);

    private boolean pickMode = false;
    private boolean clearStatus = false;
    private int callType = -1;
    private int mProductId;
    private LinearLayout.LayoutParams thumbLayoutParams;
    private LinearLayout selectedStrip;
    private View homeContainer;
    private HorizontalScrollView selectedScroll;

    private ImageView imagesTab;
    private ImageView albumsTab;
    private TextView countText;
    private TopBarLayout topBar;
    private ViewPager pager;
    private PickerPagerAdapter pagerAdapter;
    private int selectedColor;

    /**
     * Every supported image the scan found, newest first, each tagged with its folder's type.
     */
    private List<MediaItem> allImages = new ArrayList<MediaItem>();
    /**
     * Folders in display order: app folder, Camera, DCIM subfolders, then all other folders in the
     * order they were first met.
     */
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();
    /**
     * The subset of allImages whose folder type is in folderTypes; the home image grid reads it
     * through getShownImages.
     */
    private List<MediaItem> shownImages = new ArrayList<MediaItem>(); // images shown
    /**
     * Types of the special folders (app, Camera, DCIM children) only; refreshImageList filters on
     * these.
     */
    private List<Integer> folderTypes = new ArrayList<Integer>(); // types for folders

    private GridView folderGrid = null;
    private LayoutInflater inflater = null;
    private MediaScanner scanner;
    private ProgressDialog progressDialog = null;
    private PickQuota quota;
    private Cursor mediaCursor;
    private ImageLoader mediaWatcher;
    private Context mContext;
    /**
     * Tasks started by loadThumbnailAt, kept so onDestroy can cancel any still running.
     */
    private ArrayList<ThumbnailLoader> loaders = new ArrayList<ThumbnailLoader>();

    private RelativeLayout adContainer;
    private RelativeLayout bannerContainer;
    private View bannerView;
    private RelativeLayout.LayoutParams bannerParams;
    private boolean adDismissed;

    private ProductInformation product;
    private String pickType;
    private String pickExtra;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main thread even when MediaScanner sends them.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * The shared ImagePickerConfig instance that holds the selected image Uris used by the strip
     * and the count text.
     */
    private ImagePickerConfig imageStore;

    /**
     * Reads the activity through a WeakReference and drops the message if that activity is no
     * longer reachable.
     */
    class ActivityHandler extends Handler {
        WeakReference<ImagePickerActivity> activityRef;
        ActivityHandler(ImagePickerActivity act) {
            activityRef = new WeakReference<ImagePickerActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final ImagePickerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Sent by MediaScanner once folders and allImages are complete, so the UI reads
                // them only after the scan thread is done writing.
                case 1: // when scan media done
                    activity.refreshImageList();
                    activity.showHomePage();
                    return;
                // Sent from onCreate and after a collage result; it rebuilds the quota from the
                // current product and refreshes the count label.
                case 2: // to setup quota
                    quota = new PickQuota(product);
                    if (countText != null) {
                        countText.setText(quota.getCountText());
                    }
                    return;
                // Shows the toast, then falls into default, which returns.
                case 3:
                    ToastUtils.showShortRes(R.string.iu);
                default:
                    return;
            }
        }
    }


    /**
     * Reads the media store off the main thread, writes folders, allImages and folderTypes, and
     * always finishes by posting message 1.
     */
    private class MediaScanner extends Thread {
        @Override
        public void run() {
            String[] proj_image = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME};
            // Sorted by modification date, descending, so allImages is newest first and the file
            // that creates each ImageFolder is that folder's newest image.
            mediaCursor = MediaStore.Images.Media.query(
                    mContext.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    proj_image, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            String tempPath = null;
            int specialFolderCount = 0;
            boolean hasAppFolder = false;
            boolean hasCameraFolder = false;
            // iLast is reused below for each image's folder and parent paths.
            int iLast = appDirPath.lastIndexOf("/");
            String appFolderName = appDirPath.substring(iLast + 1);
            String dcimFolderName = dcimPath.substring(dcimPath.lastIndexOf("/") + 1);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // With a null or empty cursor, the lists are left as they are, but message 1 is still
            // sent so the progress dialog closes and the home page appears.
            if (mediaCursor != null && mediaCursor.getCount() > 0) {
                folders.clear();
                allImages.clear();

                mediaCursor.moveToFirst();
                do {
                    try {
                        String filename = mediaCursor.getString(
                                mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File file = new File(filename);
                        // Rows whose path is empty or whose file no longer exists on disk are
                        // skipped.
                        if (filename.equals("") || !file.exists()) {
                            continue;
                        }

                        int mediaId = mediaCursor.getInt(mediaCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        long dateModified = mediaCursor.getLong(mediaCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                        String display = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(
                                MediaStore.Images.Media.DISPLAY_NAME));
                        // The display name's extension decides the type: only jpg, jpeg, jpe, png
                        // and bmp pass, and gif, webp and unknown types are dropped.
                        if (getImageType(display) < 0) {
                            continue;   // no support media type
                        }

                        // A new folder's type is folders.size() at the moment it is created, which
                        // is its creation order, not its list position. For example, after "a" is
                        // stored as type 0, a Camera folder gets type 1 but is inserted at index
                        // 0.
                        int folderType = 0;
                        // For ".../DCIM/Camera/x.jpg" this gives tempPath ".../DCIM/Camera",
                        // folderName "Camera" and pFolderName "DCIM".
                        tempPath = filename.substring(0, filename.lastIndexOf("/"));
                        ImageFolder exFolder = findFolder(tempPath);
                        if (exFolder == null) {
                            folderType = folders.size();
                            iLast = tempPath.lastIndexOf("/");
                            String folderName = tempPath.substring(iLast + 1);
                            String pFolderPath = tempPath.substring(0, iLast);
                            iLast = pFolderPath.lastIndexOf("/");
                            String pFolderName = pFolderPath.substring(iLast + 1);

                            // Special folders are inserted at the front and others are appended.
                            // The app folder goes to index 0, and Camera goes right after it if it
                            // exists.
                            if (folderName.equalsIgnoreCase(appFolderName)) {
                                folders.add(0, new ImageFolder(folderType, folderName, tempPath, filename, mediaId,
                                        dateModified));
                                specialFolderCount += 1;
                                hasAppFolder = true;
                            } else if ("Camera".equalsIgnoreCase(folderName)) {
                                ImageFolder camera = new ImageFolder(folderType, folderName, tempPath, filename,
                                        mediaId, dateModified);
                                folders.add(hasAppFolder ? 1 : 0, camera);
                                specialFolderCount += 1;
                                hasCameraFolder = true;
                            } else if (dcimFolderName.equalsIgnoreCase(pFolderName)) {
                                ImageFolder dcim = new ImageFolder(folderType, folderName, tempPath, filename, mediaId,
                                        dateModified);
                                // A DCIM child goes after however many of app and Camera already
                                // exist: index 2 after both, 0 after neither, 1 after one. A later
                                // DCIM child lands ahead of earlier ones.
                                if (hasCameraFolder && hasAppFolder) {
                                    folders.add(2, dcim);
                                } else if (!hasCameraFolder && !hasAppFolder) {
                                    folders.add(0, dcim);
                                } else {
                                    folders.add(1, dcim);
                                }
                                specialFolderCount += 1;
                            } else {
                                folders.add(new ImageFolder(folderType, folderName, tempPath, filename,
                                        mediaId, dateModified));
                            }
                        } else {
                            // An image in a known folder reuses that folder's type and raises its
                            // count.
                            folderType = exFolder.type;
                            exFolder.count += 1;
                        }

                        allImages.add(new MediaItem(folderType, filename, mediaId, dateModified));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (mediaCursor.moveToNext());

                // Because special folders are only inserted at indexes within the existing special
                // block, the first specialFolderCount entries are exactly the special folders.
                for (int i = 0; i < specialFolderCount; i++) {
                    folderTypes.add(folders.get(i).type);
                }
            }

            if (mediaCursor != null) {
                mediaCursor.close();
            }

            // Posted whatever the scan found, so the handler always moves the UI out of the
            // loading state.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds a thumbnail for a slot of the selected strip in the background. On the main
     * thread it then swaps it in for the view that held that slot, wherever it now stands.
     */
    private class ThumbnailLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Built in the background; onPostExecute swaps it into the strip only when loaded is true.
         */
        private ThumbnailView holder;
        private Uri imageUri;
        private boolean loaded;
        private View target;

        /**
         * Stores the view currently at index rather than the index itself, so onPostExecute can
         * find that slot even after other children are added or removed.
         */
        public ThumbnailLoader(int index, Uri uri) {
            imageUri = uri;
            target = selectedStrip.getChildAt(index);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // If cancelled before it starts, holder stays null and loaded stays false, so
            // onPostExecute returns without touching the strip.
            if (!isCancelled()) {
                holder = new ThumbnailView(ImagePickerActivity.this, inflater, handler);
                holder.setLayoutParams(thumbLayoutParams);
                loaded = holder.loadUri(imageUri);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (!loaded) {
                return;
            }

            if (selectedStrip != null) {
                // The result is -1 when the user removed that slot while loading; the new
                // thumbnail is then dropped.
                int index = selectedStrip.indexOfChild(target);
                if (index < 0) {
                    return;
                }
                selectedStrip.removeViewAt(index);
                selectedStrip.addView(holder, index);
                // Tapping the new thumbnail removes its Uri from the shared selection and its view
                // from the strip. The count label then comes from imageStore rather than from
                // quota.
                holder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UiLockManager.isLocked()) {
                            return;
                        }
                        imageStore.removeImage(ImagePickerActivity.this, holder.getUri());
                        selectedStrip.removeView(v);
                        countText.setText(imageStore.getCountText(ImagePickerActivity.this));
                    }
                });
                super.onPostExecute(unused);
            }
        }
    }

    /**
     * Posts to the main looper so the dialog is dismissed on the UI thread, whichever thread
     * reports the load.
     */
    private ImageLoader.OnLoadListener mediaListener = new ImageLoader.OnLoadListener() {
        @Override
        public void onImageLoaded() {
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    };

    /**
     * MediatorListener for banner ad
     */
    private AdMediator.MediatorListener bannerListener = new AdMediator.MediatorListener() {
        /**
         * @return return true if the banner may be shown
         */
        @Override
        public boolean canShowAd() {
            // The banner is only allowed in pick mode and until adDismissed is set.
            return pickMode && !adDismissed;
        }

        /**
         * Called when an ad is filled by ad provider
         *
         * @param adInfo Ad information including the ad type and ad view
         */
        @Override
        public void onAdLoaded(AdMediator.AdInfo adInfo) {
            Logger2.i("ImagePickerActivity", "mBannerAdEventListener:onAdFilled");

            int width = DisplayUtil.getScreenWidth();
            int adHeight;

            switch (adInfo.adType) {
                case MOTU:
                    // MOTU banners take a 32:5 shape across the screen width; for example, a width
                    // of 1080 gives 1080 * 5 / 32 = 168 after integer division.
                    adHeight = width * 5 / 32;
                    break;
                default:
                    adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
            }

            // bannerParams is the same object passed to the mediator in initBannerAd, so this
            // resizes the banner in place.
            bannerParams.width = width;
            bannerParams.height = adHeight;
            adInfo.adView.setLayoutParams(bannerParams);

            Logger2.d("ImagePickerActivity", "mBannerAdEventListener:onAdFilled AD size:" + Integer.toString(width) + "x" + Integer.toString(adHeight));
            bannerContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Called when an ad fails to be filled by ad provider
         */
        @Override
        public void onAdFailed() {
            Logger2.e("ImagePickerActivity", "mBannerAdEventListener:onAdFailed");
            // The container is hidden outright, so it no longer takes up layout space.
            bannerContainer.setVisibility(View.GONE);
        }

        @Override
        public void onProviderFailed(AdProvider provider) {

        }

        /**
         * Called when user click the generated ad view.
         */
        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdFinished() {

        }

        @Override
        public void onAdResumed() {
            Logger2.e("ImagePickerActivity", "mBannerAdEventListener:onAdResumed");
        }
    };

    /**
     * Order matters here: intent extras come first because pickMode picks the layout, and views
     * exist before the scanner starts because its message 1 uses the pager. Message 2 is queued
     * last, so the quota is built after product is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加全屏的flag
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this activity with the image-picker banner mediator; initBannerAd later
        // initializes and shows it.
        AdMediatorFactory.getAdMediator(this, AdPlacement.IMAGE_PICKER_BANNER).attachActivity(this);
        returnDirectly = getIntent().getBooleanExtra("ImagePicker.ReturnDirectly", false);
        pickMode = getIntent().getBooleanExtra("is_pick_mode", false);
        callType = getIntent().getIntExtra("call_type_pick", -1);
        // Defaults to true, so onDestroy clears the shared selection unless the caller opts out.
        clearStatus = getIntent().getBooleanExtra("clear_status", true);
        pickType = getIntent().getStringExtra("type");
        mProductId = getIntent().getIntExtra("id", 0);

        // Any "type" extra makes this activity broadcast "material.activity.finish" once, at
        // creation.
        if(pickType != null) {
            Intent intent = new Intent();
            intent.setAction("material.activity.finish");
            sendBroadcast(intent);
        }

        product = (ProductInformation) getIntent().getSerializableExtra("material_model");

        // Collage mode uses layout ab and inflates stub fs; pick mode uses layout a9. Later view
        // lookups such as R.id.g3 depend on this choice.
        if (!pickMode) {
            setContentView(R.layout.ab);
            ViewStub stub = (ViewStub) findViewById(R.id.fs);
            stub.setVisibility(View.VISIBLE);
        } else {
            setContentView(R.layout.a9);
        }

        mContext = this;
        imageStore = ImagePickerConfig.getInstance();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mediaWatcher = ImageLoader.getInstance(this);

        initViews();
        initLayoutParams();

        // The scan runs while the progress dialog below is showing; message 1 hides the dialog
        // when the scan ends.
        scanner = new MediaScanner();
        scanner.start();

        PageRouter.trackViewIntent(this, getIntent());

        showProgress();
        initBannerAd();

        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Keeps only images from the special folders, in allImages' newest-first order. For example,
     * with folderTypes [1, 0], items of type 0 or 1 are kept and all others are skipped.
     */
    private void refreshImageList() {
        shownImages.clear();

        for (MediaItem item : allImages) {
            if (item == null) {
                continue;
            }

            int type = item.type;
            for (Integer value : folderTypes) {
                if (type == value.intValue()) {
                    shownImages.add(item);
                    break;
                }
            }
        }

        // The adapter is set only after shownImages is filled, so the grid fragment builds from
        // the final list.
        pager.setAdapter(pagerAdapter);
        // With no images from the special folders, the pager opens on the album page (index 1) and
        // an event is recorded.
        if (shownImages.size() == 0) {
            pager.setCurrentItem(1);
            UmengCount.onEvent(this, "选图次数", "选图-显示无图界面");
        }

        hideProgress();
    }

    /**
     * Returns from a folder grid to the pager. It resets listMode to HomeImages even when the
     * pager is showing albums, and clears the title.
     */
    private void showHomePage() {
        listMode = ListMode.HomeImages;
        homeContainer.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        if (folderGrid != null) {
            folderGrid.setVisibility(View.GONE);
        }

        topBar.setTitle("");
        // quota may still be null here if message 2 has not been handled yet, so the label is only
        // updated once it exists.
        if (selectedScroll != null && quota != null) {
            countText.setText(quota.getCountText());
        }
    }

    /**
     * Hides the home views and fills the folder grid with every image whose type equals the
     * folder's type.
     */
    public void showFolder(ImageFolder folder) {
        homeContainer.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.GONE);
        topBar.setTitle(folder.name);

        int folderType = folder.type;
        List<MediaItem> folderImages = new ArrayList<MediaItem>();
        // Types are assigned as folders.size() at creation, so any scanned folder's type is below
        // folders.size() and passes this check.
        if (folderType < folders.size()) {
            for (MediaItem item : allImages) {
                if (item == null) {
                    continue;
                }
                if (item.type == folderType) {
                    folderImages.add(item);
                }
            }

            String tmp = folder.name;

        }

        listMode = ListMode.ImagesInFolder;
        // The folder grid's stub is inflated on first use only; later calls just show the grid
        // again.
        if (folderGrid == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.fq);
            stub.setVisibility(View.VISIBLE);
            folderGrid = (GridView) findViewById(R.id.fr);
            folderGrid.setOnItemClickListener(this);
        } else {
            folderGrid.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each call, so the grid always shows the folder just chosen.
        FolderImageAdapter adapter = new FolderImageAdapter(this, folderImages);
        folderGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Expects quota to be set by message 2 whenever the selected strip exists.
        if (selectedScroll != null) {
            countText.setText(quota.getCountText());
        }
    }

    private void initViews() {
        countText = (TextView) findViewById(R.id.g2);
        selectedScroll = (HorizontalScrollView) findViewById(R.id.g4);

        topBar = (TopBarLayout) findViewById(R.id.fl);
        topBar.setOnBackClickListener(this);

        // The g3 view exists only in the collage layout; tapping it opens the editor, which first
        // checks the quota.
        if (!pickMode) {
            findViewById(R.id.g3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCollageEditor();
                }
            });
        }
        // there are two modes of home page
        homeContainer = findViewById(R.id.fm);
        pagerAdapter = new PickerPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.fp);

        // This tint marks the active tab; the images tab starts active, matching page 0.
        selectedColor = getResources().getColor(R.color.dg);
        imagesTab = (ImageView) findViewById(R.id.fn);
        imagesTab.setColorFilter(selectedColor);
        imagesTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesTab.setColorFilter(selectedColor);
                albumsTab.clearColorFilter();
                pager.setCurrentItem(0);
                listMode = ListMode.HomeImages;
            }
        });

        albumsTab = (ImageView) findViewById(R.id.fo);
        albumsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesTab.clearColorFilter();
                albumsTab.setColorFilter(selectedColor);
                pager.setCurrentItem(1);
                listMode = ListMode.HomeAlbums;
            }
        });

        // Keeps the tab tints and listMode in step when the user swipes instead of tapping a tab.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    imagesTab.setColorFilter(selectedColor);
                    albumsTab.clearColorFilter();
                    listMode = ListMode.HomeImages;
                } else {
                    imagesTab.clearColorFilter();
                    albumsTab.setColorFilter(selectedColor);
                    listMode = ListMode.HomeAlbums;
                }
            }
        });

        selectedStrip = (LinearLayout) findViewById(R.id.g5);
        bannerContainer = (RelativeLayout) findViewById(R.id.fu);
        // Kept invisible until an ad loads, when onAdLoaded shows it, or fails, when onAdFailed
        // hides it.
        bannerContainer.setVisibility(View.INVISIBLE);

        adContainer = (RelativeLayout) findViewById(R.id.fv);
        bannerView = findViewById(R.id.fw);
    }

    private void initLayoutParams() {
        DisplayMetrics mMatrix = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMatrix);

        // Thumbnails are square at the ge dimension, with a left margin of one tenth; for example,
        // a size of 100 px gives a 10 px gap.
        int size = (int)getResources().getDimension(R.dimen.ge);
        thumbLayoutParams = new LinearLayout.LayoutParams(size, size);
        thumbLayoutParams.setMargins(size/10, 0, 0, 0);
    }

    public boolean shouldFinish() {
        return finishPending;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reset before finish, so the request is used only once.
        if (shouldFinish()) {
            finishPending = false;
            finish();
        }
    }

    /**
     * Collage-mode resume brings the strip back in step with imageStore. Each child is compared
     * with the stored Uri at the same index, and slots that differ get a new thumbnail in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UmengCount.trackPageView(this, "选图");

        // Set again here because onPause releases the loader.
        mediaWatcher.setListener(mediaListener);
        if (clearSelectedViews) {
            clearSelectedViews = false;
            if (selectedStrip != null) {
                selectedStrip.removeAllViews();
            }
        }

        if (!pickMode) {
            loaders.clear();
            // Each child is cast to ThumbnailView, so the strip is expected to hold only
            // thumbnails.
            int count = selectedStrip.getChildCount();
            for (int i = 0; i < count; i++) {
                ThumbnailView view = (ThumbnailView)selectedStrip.getChildAt(i);
                Uri storedUri = view.getUri();
                Uri configUri = imageStore.getImageUri(this, i);

                if (!storedUri.equals(configUri)) {
                    loadThumbnailAt(i, configUri);
                }
            }
        }
    }

    /**
     * Only acts in pick mode. The first call builds centred banner params and pins the container
     * to the bottom of its parent; every call then initializes the mediator and shows the banner.
     */
    private void initBannerAd() {
        Logger2.i("ImagePickerActivity", "initBannerAd");
        if (!pickMode || bannerContainer == null) {
            return;
        }

        if (null == bannerParams) {
            bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bannerContainer.setLayoutParams(params);

            if (bannerView != null) {
                bannerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击事件被广告拦截，主界面无法响应，即点击无效
                    }
                });
            }
        }

        // The mediator gets the container, params and listener, so onAdLoaded can later resize and
        // show the banner.
        AdMediatorFactory.getAdMediator(this, AdPlacement.IMAGE_PICKER_BANNER).init(adContainer, bannerParams, bannerListener);
        AdMediatorFactory.getAdMediator(this, AdPlacement.IMAGE_PICKER_BANNER).showAd(false);
    }

    /**
     * Runs on the shared pool so several slots can load at once; the task is tracked so onDestroy
     * can cancel it.
     */
    private void loadThumbnailAt(int index, Uri imageUri) {
        ThumbnailLoader loader = new ThumbnailLoader(index, imageUri);
        loader.executeOnExecutor(threadPool, new Void[0]);
        loaders.add(loader);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the image loader on every pause; onResume sets the listener again.
        mediaWatcher.release();
    }

    @Override
    protected void onDestroy() {
        // Only tasks still RUNNING are cancelled; pending and finished ones are left alone.
        for(ThumbnailLoader loader : loaders) {
            if(loader != null && loader.getStatus() == ThumbnailLoader.Status.RUNNING) {
                loader.cancel(true);
            }
        }

        if (clearStatus) {
            ImagePickerConfig.getInstance().clearSelection(this);
        }

        mediaWatcher = null;
        super.onDestroy();
    }

    public List<MediaItem> getShownImages() {
        return shownImages;
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    /**
     * Linear search by exact path, run once per scanned row; it returns null for a folder not seen
     * yet.
     */
    private ImageFolder findFolder(String path) {
        ImageFolder ret = null;
        for (int i = 0; i < folders.size(); i++) {
            ret = folders.get(i);
            if (ret.path.equals(path)) {
                return ret;
            }
        }

        return null;
    }

    /**
     * Compares the text after the last dot, ignoring case, so "IMG.JPG" gives 0. A name with no
     * dot is compared whole.
     */
    private int getImageType(String fileNam) {
        String comps = fileNam.substring(fileNam.lastIndexOf(".") + 1);
        if (comps.equalsIgnoreCase("jpg") || comps.equalsIgnoreCase("jpeg")
                || comps.equalsIgnoreCase("jpe")) {
            return 0;
        } else if (comps.equalsIgnoreCase("png")) {
            return 1;
        } else if (comps.equalsIgnoreCase("bmp")) {
            return 2;
        } else if (comps.equalsIgnoreCase("gif")) {
            // gif and webp return -1, the same as an unknown extension, so the scan drops them.
            return -1;
        } else if (comps.equalsIgnoreCase("webp")) {
            return -1;
        }

        return -1;
    }

    /**
     * canFinish shows its own toast when it refuses, so this just returns.
     */
    private void openCollageEditor() {
        if (!quota.canFinish()) {
            return;
        }

        if (clearSelectedViews) {
            clearSelectedViews = false;
        }

        ToastUtils.cancelMainToast();
        Intent intent = new Intent(this, CollageEditorActivity.class);
        if(product != null){
            intent.putExtra("material_model", product);
        }
        // Request code 4 is the one onActivityResult handles for the collage editor's result.
        startActivityForResult(intent, 4);
        // pickType applies once: after leaving for the editor, later picks no longer use it.
        pickType = null;
    }

    /**
     * Page 0 is the image grid and page 1 the folder list; the tabs and onBackClick rely on these
     * indexes.
     */
    protected class PickerPagerAdapter extends FragmentPagerAdapter {

        public PickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return ImageGridFragment.newInstance();
            } else if (index == 1) {
                return FolderListFragment.newInstance(pickMode);
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // From the collage editor: a returned template replaces product. The picker then either
        // closes or, through message 2, rebuilds the quota for the new template.
        if (requestCode == 4) {
            if(resultCode == RESULT_OK){
                ProductInformation product = (ProductInformation) data.getSerializableExtra("material_model");
                if(product != null){
                    this.product = product;

                    if(this.product instanceof CollageTemplate) {
                        if (((CollageTemplate)this.product).shouldClosePicker(this)) {
                            // super.onBackPressed is called directly, skipping this class's
                            // listMode handling.
                            super.onBackPressed();
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        } else if (requestCode == 0) {
            // Any result other than RESULT_OK resets effectId to 0.
            if (resultCode == RESULT_OK) {
                effectId = data.getIntExtra("EFFECT_CLASS_NAME", 0);
            } else {
                effectId = 0;
            }
        }
    }

    @Override
    public void onBackClick() {
        // From a folder grid, back returns to the home page on the album tab; from any home state,
        // it finishes.
        switch (listMode) {
            case ImagesInFolder:
                showHomePage();
                pager.setCurrentItem(1);
                break;
            case None:
            case HomeImages:
            case HomeAlbums:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and the event is consumed, so onBackClick alone decides
        // whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = (MediaItem)parent.getItemAtPosition(position);

        // Only ImagesInFolder and HomeImages record an event; clicks in other modes just fall
        // through to the handling below.
        switch (listMode) {
            case ImagesInFolder:
                if (pickMode) {
                    UmengCount.onEvent(this, "选图次数", "选图-美化-文件夹选图");
                } else {
                    UmengCount.onEvent(this, "选图次数", "拼图-文件夹选图");
                }
                break;
            case HomeImages:
                if (pickMode) {
                    UmengCount.onEvent(this, "选图次数", "选图-美化-主界面选图");
                } else {
                    UmengCount.onEvent(this, "选图次数", "拼图-主界面选图");
                }
                break;
        }

        File selectedFile = new File(item.path);
        Uri selectedUri = Uri.fromFile(selectedFile);

        if (pickMode) {
            // With returnDirectly, the file Uri goes back to the caller as the result data and the
            // picker closes.
            if (returnDirectly) {
                Intent data = new Intent();
                data.setData(selectedUri);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // A pickType set by the intent is used once and then cleared, so later picks use
                // launchWithEffect.
                if(pickType == null) {
                    PhotoWonder.launchWithEffect(this, selectedUri, false, effectId);
                } else {
                    PhotoWonder.launchForType(this, selectedUri, false, pickType, mProductId, pickExtra);
                    pickType = null;
                }
            }
        } else {
            // Collage mode decodes the thumbnail on the main thread first; if decoding fails, a
            // toast is shown and nothing is added.
            ThumbnailView selectedView = new ThumbnailView(this, inflater, handler);
            selectedView.setLayoutParams(thumbLayoutParams);
            if (selectedView.loadUri(selectedUri)) {
                addSelectedImage(selectedView, selectedUri, item);
            } else {
                ToastUtils.showShortRes(R.string.iu);
            }
        }
    }

    /**
     * Creates quota on first use if message 2 has not run yet. When canAddImage refuses, it has
     * already shown the count toast.
     */
    private void addSelectedImage(final ThumbnailView thumbnail, final Uri uri, MediaItem item) {
        if (quota == null) {
            quota = new PickQuota(product);
        }

        if (quota.canAddImage()) {

            // Files ExifUtils does not support get a long toast and are neither stored nor shown.
            if (!ExifUtils.isSupportedImage(item.path)) {
                ToastUtils.showLongRes(R.string.j3);
            }
            else {
                // The Uri is stored before the view is added, so the strip position and the
                // selection index stay in step.
                imageStore.addImage(this, uri);
                selectedStrip.addView(thumbnail);
                thumbnail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UiLockManager.isLocked()) {
                            return;
                        }

                        imageStore.removeImage(ImagePickerActivity.this, thumbnail.getUri());
                        selectedStrip.removeView(v);
                        countText.setText(quota.getCountText());
                    }
                });

                countText.setText(quota.getCountText());
                if (selectedStrip != null) {
                    selectedStrip.invalidate();
                }

                if (selectedScroll != null) {
                    selectedScroll.invalidate();
                    // A positive velocity scrolls toward the end of the strip, bringing the new
                    // thumbnail into view.
                    selectedScroll.fling(5000);
                }
            }
        }
    }

    /**
     * Dismisses any open dialog first, so only one is ever showing; the new one cannot be
     * cancelled by the user.
     */
    private void showProgress() {
        try {
            hideProgress();
            progressDialog = ProgressDialog.show(this, getString(R.string.iy),
                    getString(R.string.jp), true, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Cleared after dismissal so a later hide does nothing; exceptions from dismiss are
            // ignored.
            progressDialog = null;
        } catch (final Exception e) {
        }
    }

    /**
     * Turns a collage template's used slot positions into limits on how many images may be picked
     * and when the editor may open. With no template, it stays in QUOTA_MAX with requiredCount 0.
     */
    class PickQuota {
        private final static int QUOTA_ONE = 1;    // need one exact slot
        private final static int QUOTA_MAX = 2;    // need maximum of a range of slots
        private final static int QUOTA_MORE = 3;  // need maximum of list of not-successive slots

        private int quotaMode = QUOTA_MAX;
        private int exactCount;
        private int requiredCount;
        private ArrayList<Integer> slotIndexes;

        /**
         * The limits come from the activity's product field; if it is not a CollageTemplate, or
         * gives no list, the default mode is kept.
         */
        public PickQuota(ProductInformation pdt) {
            ArrayList<Integer> usedIndexes;
            if(product != null && product instanceof CollageTemplate) {
                usedIndexes = ((CollageTemplate)product).getUsedPositionList(ImagePickerActivity.this);
            } else {
                return;
            }
            if (usedIndexes == null) {
                return;
            }

            // Sorted ascending, then checked for being exactly 1..n. For example, [1, 2, 3] gives
            // QUOTA_MAX with requiredCount 3, [1, 3] gives QUOTA_MORE with a limit of 3, and [2]
            // gives QUOTA_ONE with exactCount 2.
            Collections.sort(usedIndexes);
            int count = usedIndexes.size();
            if (count == 1) {
                // 1 is QUOTA_ONE, and exactCount is the single listed value, not 1.
                quotaMode = 1;
                exactCount = usedIndexes.get(0);
            } else if (count > 1) {
                boolean hasNonConsequent = false;
                for (int i = 0; i < count; i++) {
                    if ((i + 1) != usedIndexes.get(i)) {
                        hasNonConsequent = true;
                        break;
                    }
                }

                if(hasNonConsequent) {
                    quotaMode = QUOTA_MORE;
                    slotIndexes = usedIndexes;
                } else {
                    quotaMode = QUOTA_MAX;
                    requiredCount = usedIndexes.get(count - 1);
                }
            }
        }

        /**
         * Formats the chosen count and the remaining count. For example, with requiredCount 4 and
         * 1 chosen it passes (1, 3). QUOTA_MORE counts against the largest listed value.
         */
        public String getCountText() {
            // The count comes from the shared ImagePickerConfig selection, so it includes images
            // added through any path.
            int chosen = ImagePickerConfig.getInstance().getSelectedCount();
            String display = null;
            switch (quotaMode) {
               case QUOTA_ONE:
                   display = String.format(mContext.getResources().getString(R.string.da), chosen, exactCount - chosen);
                   break;
                case QUOTA_MAX:
                    display = String.format(mContext.getResources().getString(R.string.d_), chosen, requiredCount - chosen);
                    break;
                case QUOTA_MORE:
                    display = String.format(mContext.getResources().getString(R.string.d_), chosen,
                            slotIndexes.get(slotIndexes.size() - 1) - chosen);
                    break;
            }
            return display;
        }

        /**
         * In QUOTA_ONE, requiredCount stays 0, so falling into the QUOTA_MAX check always ends in
         * false. QUOTA_MORE allows adds up to the largest listed value.
         */
        public boolean canAddImage() {
            int count = ImagePickerConfig.getInstance().getSelectedCount();
            switch (quotaMode) {
                case QUOTA_ONE:
                    // A count below exactCount may still grow; once it reaches exactCount, the
                    // toast is shown.
                    if (count < exactCount) {
                        return true;
                    }
                    ToastUtils.showLong(getCountText());
                    // falls through to the range check
                case QUOTA_MAX:
                    if (count < requiredCount) {
                        return true;
                    } else {
                        ToastUtils.showLong(getCountText());
                        return false;
                    }
                case QUOTA_MORE:
                    // The limit is the last element, which is the largest because the constructor
                    // sorted the list.
                    if (count < slotIndexes.get(slotIndexes.size() - 1)) {
                        return true;
                    }
                    ToastUtils.showLong(getCountText());
                    return false;
                default:
                    return false;
            }
        }

        /**
         * QUOTA_ONE needs exactly exactCount images, and QUOTA_MAX and QUOTA_MORE need at least
         * one.
         */
        public boolean canFinish() {
            int count = ImagePickerConfig.getInstance().getSelectedCount();
            switch (quotaMode) {
                case QUOTA_ONE:
                    if (count != exactCount) {
                        ToastUtils.showShort(getCountText());
                        return false;
                    }
                    // falls through to the minimum check
                case QUOTA_MAX:
                case QUOTA_MORE:
                    // An empty selection is refused with its own toast; any non-empty selection
                    // passes.
                    if (count < 1) {
                        ToastUtils.showShortRes(R.string.d2);
                        return false;
                    }
                    // falls through
                default:
                    return true;
            }
        }

    }
}
