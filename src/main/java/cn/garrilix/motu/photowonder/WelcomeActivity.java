package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.dailog.ConfirmDialog;
import cn.garrilix.motu.dailog.ExitDialog;
import cn.garrilix.motu.home.view.WelcomePageItemView;
import cn.garrilix.motu.home.welcome.AdWelcomeItem;
import cn.garrilix.motu.home.welcome.BeautyNewsItem;
import cn.garrilix.motu.home.welcome.CameraItem;
import cn.garrilix.motu.home.welcome.CollageItem;
import cn.garrilix.motu.home.welcome.PickPhotoItem;
import cn.garrilix.motu.home.welcome.WelcomeItem;
import cn.garrilix.motu.incentiveadvertisment.AdShowStrategy;
import cn.garrilix.motu.incentiveadvertisment.FilterEntryDialogFragment;
import cn.garrilix.motu.photowonder.home.HomeFragment;

import com.baidu.photowonder.R;

import org.json.JSONObject;

/**
 * The home screen: the banner pager of {@link HomeFragment} above the tiles of home/welcome.
 */
public class WelcomeActivity extends BaseWonderFragmentActivity {

    /**
     * Set when the result page asks for the next photo. An editor this screen opened after a
     * capture then opens the camera again; after a pick, the picker under the editor takes over.
     */
    private static boolean nextRequested;

    private WelcomeItem[] items;

    public static void requestNext() {
        nextRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g5);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.tv, HomeFragment.newInstance()).commit();
        }
        JSONObject none = new JSONObject();
        items = new WelcomeItem[] { new CameraItem(this, none), new PickPhotoItem(this, none),
                new CollageItem(this, none), new BeautyNewsItem(this, none) };
        LinearLayout tiles = (LinearLayout) findViewById(R.id.u3);
        for (WelcomeItem item : items) {
            tiles.addView(item.createView(this), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        findViewById(R.id.home_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, SettingActivity.class));
            }
        });
        // The filter promotion, under the pop-up ad's tag so that ad does not open over it.
        if (AdShowStrategy.shouldShowAd()) {
            FilterEntryDialogFragment.newInstance().show(getSupportFragmentManager(), "AdDialog");
            AdShowStrategy.recordShow();
        }
        // A user who has already seen the home screen gets the pop-up ad preloaded by the splash.
        if (getIntent().getBooleanExtra("from_splash", false) && AppSettings.isWelcomePagePopAdShown()) {
            AdDialogFragment.newInstance().showAd(this, AdPlacement.WELCOME_PAGE_POP_UP);
        }
        if (savedInstanceState == null) {
            openAgain(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openAgain(intent);
    }

    /**
     * The result page's "one more" comes back here with the tab to reopen in activity_enter:
     * 3 the camera, 4 the photo picker, 2 the collage. Other values just show the home screen.
     */
    private void openAgain(Intent intent) {
        if (!intent.getBooleanExtra("from_save_and_share", false)) {
            return;
        }
        int tab = intent.getIntExtra("activity_enter", 0);
        if (tab == 3) {
            CameraItem.launchCamera(this);
        } else if (tab == 4 || tab == 2) {
            items[tab == 4 ? 1 : 2].onItemClick(this);
        }
    }

    /** The skip button of an ad tile: the tile goes back to its own look and click. */
    public void onSkipClick() {
        for (WelcomeItem item : items) {
            if (item instanceof AdWelcomeItem) {
                WelcomePageItemView view = item.createView(this);
                view.findViewById(R.id.u2).setVisibility(View.GONE);
                view.setOnClickListener(view);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (nextRequested) {
                nextRequested = false;
                CameraItem.launchCamera(this);
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK || (requestCode != 2 && requestCode != 4)) {
            return;
        }
        if (requestCode == 4 && data != null && data.getBooleanExtra("crash", false)) {
            // The filter camera crashed: fall back to the system camera.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            LibUtil.prepareCaptureIntent(intent);
            IntentLauncher.startActivityForResultSafely(this, intent, 2);
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null && requestCode == 2) {
            uri = LibUtil.getCaptureUri(data);
        }
        if (uri != null) {
            nextRequested = false;
            PhotoWonder.launch(this, uri, true);
        }
    }

    @Override
    public void onBackPressed() {
        ExitDialog.create(new ConfirmDialog.DismissCallback() {
            @Override
            public void onClicked() {
                finish();
            }
        }, null).show(getFragmentManager(), "");
    }
}
