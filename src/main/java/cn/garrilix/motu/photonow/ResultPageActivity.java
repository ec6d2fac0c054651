/*
 * Shows the page that follows saving or sharing a picture. Intent extras supply the share data,
 * the entry source and an ordered list of CardItemType values; buildCards turns these into
 * ResultItem cards, and CardAdapter shows them in a ListView between a header and a footer.
 * Scrolling drives ad banner visibility through onVisibleItemsChanged, stops the scroll-tip
 * animation and records statistics. While the guide has never been tapped, a guide overlay invites
 * scrolling; once it has been, a tip text animates upward up to two times. On resume a full-screen
 * pop-up ad may open, limited per day and by a minimum interval from the placement config.
 */
package cn.garrilix.motu.photonow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.SharePopupPlacementConfig;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photonow.result.AdCardItem;
import cn.garrilix.motu.photonow.result.BubbleResultItem;
import cn.garrilix.motu.photonow.result.EffectResultItem;
import cn.garrilix.motu.photonow.result.MosaicResultItem;
import cn.garrilix.motu.photonow.result.ResultAgainView;
import cn.garrilix.motu.photonow.result.ResultItem;
import cn.garrilix.motu.photonow.result.ResultNewsView;
import cn.garrilix.motu.photonow.result.ResultShareView;
import cn.garrilix.motu.photonow.result.StickerResultItem;
import cn.garrilix.motu.photonow.view.AnimationEndListener;
import cn.garrilix.motu.photonow.view.GuideView;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;
import cn.garrilix.motu.photowonder.FullAdDialogFragment;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.photowonder.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ResultPageActivity extends BaseWonderFragmentActivity {
    private static final String TAG = ResultPageActivity.class.getSimpleName();
    /**
     * Static, and reset to an empty string each time extras are read, so it only holds values for
     * the current result page.
     */
    public static String shareTag = "";
    /**
     * Comes from the activity_enter extra, default 1. Values 9, 10 and 11 mark a save-share entry,
     * and 1 or 2 allow the pop-up ad.
     */
    private int enterSource = 1;
    private Uri shareUri = null;
    private String shareUrl = null;
    private String shareText = "";
    private String shareUrlTitle = null;
    private String shareUrlDescription = null;
    private String originalPath = null;
    private boolean netAlbumSaved = false;
    /**
     * Comes from the isotherprogamme extra, default true. When true the home button is hidden and
     * exit returns a result instead of starting the welcome screen.
     */
    private boolean isOtherProgramme = false;
    private boolean sendJifen;
    private ArrayList<CardItemType> cardTypes;

    private TopBarLayout topBar;

    private GuideView guideView;

    private ListView listView;
    private String shareVideoPath;

    private boolean snsShareEnabled;
    private TextView scrollTipView;
    /**
     * Tip animation runs still allowed. scheduleAnimation takes one, and each animation end takes
     * one before replaying, so starting from 2 the tip plays twice and is then hidden.
     */
    private int remainingAnimCount = 2;
    /**
     * Cleared on the first scroll state change, which ends the tip loop after its current run.
     */
    private boolean animEnabled = true;
    private ArrayList<ResultItem> cardViews = new ArrayList<ResultItem>();

    private FullAdDialogFragment popUpDialog;

    Runnable animRunnable = new Runnable() {
        public void run() {
            // Moves the tip up by its own height over 500 ms. The fade starts as the move ends and
            // lasts 300 ms, and setFillAfter keeps the tip shifted and hidden between runs.
            Animation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            translateAnim.setDuration(500);

            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setStartOffset(500);
            alphaAnim.setDuration(300);

            final AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translateAnim);
            animationSet.addAnimation(alphaAnim);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animEnabled) {
                        if (remainingAnimCount > 0) {
                            --remainingAnimCount;
                            // The same AnimationSet is restarted after 500 ms; the pending post is
                            // kept in delayedAnimRunnable.
                            delayedAnimRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    scrollTipView.startAnimation(animationSet);
                                }
                            };
                            scrollTipView.postDelayed(delayedAnimRunnable, 500);
                        } else {
                            scrollTipView.clearAnimation();
                            scrollTipView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        scrollTipView.clearAnimation();
                        scrollTipView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The tip becomes visible only here and is made invisible again when the loop ends.
            scrollTipView.setVisibility(View.VISIBLE);
            scrollTipView.startAnimation(animationSet);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.er);

        // Extras must be read before initViews, because the top bar, the card list and the guide
        // choice all depend on enterSource, isOtherProgramme and cardTypes.
        readIntentExtras();

        initViews();

        // The scroll guide or tip is skipped only for a save-share entry with the SNS share card
        // enabled.
        if (!isSaveShareSource(enterSource)) {
            showScrollGuide();
        } else if (!snsShareEnabled) {
            showScrollGuide();
        }

        // Both banner mediators are attached whether or not ad cards were built;
        // onVisibleItemsChanged later switches their visibility.
        AdMediatorFactory.getAdMediator(this, AdPlacement.SAVESHARE_BANNER_1).attachActivity(this);
        AdMediatorFactory.getAdMediator(this, AdPlacement.SAVESHARE_BANNER_2).attachActivity(this);

        UmengCount.onEvent(this, "结果页浏览", "页面访问次数");
    }

    private void readIntentExtras() {
        String shareUriText = getIntent().getStringExtra("share_uri");
        shareUri = shareUriText == null ? null : Uri.parse(shareUriText);
        // Without a share_uri extra the user gets a toast and the activity is finished.
        if (shareUri == null) {
            ToastUtils.showShortRes(R.string.la);
            finish();
        }
        shareVideoPath = getIntent().getStringExtra("share_video_path");
        originalPath = getIntent().getStringExtra("mOriginalPath");
        sendJifen = getIntent().getBooleanExtra("isSendJifen", false);
        shareText = getIntent().getStringExtra("share_text");
        shareUrl = getIntent().getStringExtra("share_url");
        shareUrlTitle = getIntent().getStringExtra("share_url_title");
        shareUrlDescription = getIntent().getStringExtra("share_url_description");
        enterSource = getIntent().getIntExtra("activity_enter", 1);
        isOtherProgramme = getIntent().getBooleanExtra("isotherprogamme", true);
        snsShareEnabled = getIntent().getBooleanExtra("sns_share_card_enabled", true);
        cardTypes = (ArrayList<CardItemType>) getIntent().getSerializableExtra("card_type_list");

        // An explicit card_type_list extra wins; otherwise the entry source picks the list.
        if (cardTypes == null) {
            if (isSaveShareSource(enterSource)) {
                cardTypes = snsCardTypes();
            } else {
                cardTypes = defaultCardTypes();
            }
        }
        shareTag = "";
    }

    /**
     * Entry sources 9, 10 and 11 count as save-share entries. This decides the title, the default
     * cards and whether the scroll guide shows.
     */
    public static boolean isSaveShareSource(int enterSource) {
        return (enterSource == 9 || enterSource == 11 || enterSource == 10);
    }

    public ArrayList<CardItemType> defaultCardTypes() {
        final ArrayList<CardItemType> cardTypes = new ArrayList<CardItemType>();
        // Card order before banners is SNS_SHARE, ONCE_MORE, SHARE, NEWS; with default banner
        // positions AD1 becomes second and AD2 last.
        cardTypes.add(CardItemType.SNS_SHARE);
        cardTypes.add(CardItemType.ONCE_MORE);
        cardTypes.add(CardItemType.SHARE);
        cardTypes.add(CardItemType.NEWS);

        CardItemType.addBannerItems(cardTypes);

        return cardTypes;
    }

    public ArrayList<CardItemType> snsCardTypes() {
        final ArrayList<CardItemType> cardTypes = new ArrayList<CardItemType>();
        // With SNS sharing enabled, only SNS_SHARE and SHARE are listed and no banners are added.
        if (snsShareEnabled) {
            cardTypes.add(CardItemType.SNS_SHARE);
            cardTypes.add(CardItemType.SHARE);
        } else {
            cardTypes.add(CardItemType.SHARE);
            cardTypes.add(CardItemType.NEWS);

            CardItemType.addBannerItems(cardTypes);
        }
        return cardTypes;
    }

    protected void initViews() {
        initTopBar();
        initGuideAndTip();

        initListView();
    }

    private void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.mw);
        if (isSaveShareSource(enterSource)) {
            topBar.setTitle(R.string.ls);
        }

        // The home button appears only when not launched for another program; it calls exit(1),
        // which starts the welcome screen.
        if (!isOtherProgramme) {
            View homeView = topBar.createTextButton(R.string.n5);
            topBar.setRightView(homeView);
            homeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengCount.onEvent(ResultPageActivity.this, "结果页功能点击", "首页");
                    exit(1);
                }
            });
        }

        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                UmengCount.onEvent(ResultPageActivity.this, "结果页功能点击", "返回");
                finish();
            }
        });
    }

    private void initGuideAndTip() {
        guideView = (GuideView) findViewById(R.id.q4);
        scrollTipView = (TextView) findViewById(R.id.q3);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.q2);
        View footerView = View.inflate(this, R.layout.eq, null);
        // Header and footer use the same layout. The header moves every card's list position up by
        // one, which onVisibleItemsChanged subtracts again.
        listView.addFooterView(footerView);
        listView.addHeaderView(View.inflate(this, R.layout.eq, null));
        // Cards are built before the adapter is set, because CardAdapter reads cardViews directly.
        cardViews = buildCards();
        CardAdapter cardAdapter = new CardAdapter();
        listView.setAdapter(cardAdapter);
        listView.setOnScrollListener(new ScrollListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs on every resume. A non-null popUpDialog keeps a second pop-up from opening in the
        // same activity instance.
        showPopUp();
        UmengCount.trackPageView(this, "结果分享页面");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private ArrayList<ResultItem> buildCards() {
        final ArrayList<ResultItem> cards = new ArrayList<ResultItem>();
        // Each type maps to at most one card. Types with no branch here, such as SNS_SHARE, leave
        // resultItem null and add no card.
        for (int i = 0; i < cardTypes.size(); i++) {
            final CardItemType cardType = cardTypes.get(i);
            ResultItem resultItem = null;
            if (cardType == CardItemType.ONCE_MORE) {
                resultItem = new ResultAgainView(this, enterSource, shareUri, netAlbumSaved,
                        isOtherProgramme);
            } else if (cardType == CardItemType.BUBBLE) {
                resultItem = new BubbleResultItem(this, shareUri);
            } else if (cardType == CardItemType.DECORATION) {
                resultItem = new StickerResultItem(this, shareUri);
            } else if (cardType == CardItemType.MOSAIC) {
                resultItem = new MosaicResultItem(this, shareUri);
            } else if (cardType == CardItemType.FILTER) {
                resultItem = new EffectResultItem(this, shareUri);
            } else if (cardType == CardItemType.NEWS) {
                resultItem = new ResultNewsView(this);
            } else if (cardType == CardItemType.SHARE) {
                resultItem = new ResultShareView(this, enterSource, shareUri, shareUrl, shareText,
                        shareUrlTitle, shareUrlDescription);
            } else if (cardType == CardItemType.AD1) {
                resultItem = new AdCardItem(this, AdPlacement.SAVESHARE_BANNER_1);
                // Records the ad card's index in cards, which is its adapter position. It is read
                // before the add below, so cards.size() is the index the card will get.
                ad1Position = cards.size();
            } else if (cardType == CardItemType.AD2) {
                resultItem = new AdCardItem(this, AdPlacement.SAVESHARE_BANNER_2);
                ad2Position = cards.size();
            }
            if (resultItem != null) {
                cards.add(resultItem);
            }
        }
        return cards;
    }

    /**
     * The parameter shadows the enterSource field; the home button passes 1. In the other-program
     * case the caller receives the exit and next flags, plus the saved URI when netAlbumSaved is
     * set.
     */
    private void exit(int enterSource) {
        if (isOtherProgramme) {
            Intent intent = new Intent();
            intent.putExtra("exit", true);
            intent.putExtra("next", true);
            if (netAlbumSaved) {
                intent.putExtra("net_album_save_succeeded", netAlbumSaved);
                intent.putExtra("save_url", shareUri);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("from_save_and_share", true);
            // CLEAR_TOP brings an existing welcome screen to the front and closes the activities
            // above it, including this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("activity_enter", enterSource);
            intent.setData(shareUri);
            startActivity(intent);
        }
    }

    private int ad1Position = -1;
    private int ad2Position = -1;

    private void onVisibleItemsChanged(int firstVisibleItem, int lastVisibleItem) {
        // ListView positions count the header as 0, so one is subtracted to get card indices.
        // lastVisibleItem arrives as first plus count, one past the last visible row. Example:
        // first 0 with 4 visible rows becomes -1 and 3, so an ad shows only at card index 0 or 1
        // while card 2 is also on screen.
        firstVisibleItem -= 1;
        lastVisibleItem -= 1;

        Logger2.i(TAG, "firstVisibleItem: " + firstVisibleItem + " lastVisibleItem: "
                + lastVisibleItem);
        if (ad1Position != -1) {
            boolean show = (ad1Position >= firstVisibleItem && ad1Position < (lastVisibleItem - 1));
            AdMediatorFactory.getAdMediator(this, AdPlacement.SAVESHARE_BANNER_1).setAdVisibility(show);
        }
        if (ad2Position != -1) {
            boolean show = (ad2Position >= firstVisibleItem && ad2Position < (lastVisibleItem - 1));
            AdMediatorFactory.getAdMediator(this, AdPlacement.SAVESHARE_BANNER_2).setAdVisibility(show);
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        private boolean scrollRecorded = false;
        private boolean bottomRecorded = false;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // 滑动了之后隐藏滑动提示及指引文字
            if (animEnabled) {
                // Only clears the flag; the running tip animation checks it when it ends and then
                // hides the tip.
                if (scrollTipView != null) {
                    animEnabled = false;
                }
            }

            if (guideView != null) {
                guideView.onUserScroll();
            }

            // 统计滑动开始次数
            if (!scrollRecorded) {
                scrollRecorded = true;
                UmengCount.onEvent(ResultPageActivity.this, "结果页浏览", "页面滑动次数");
            }

            // 统计滑动到底部次数
            if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                if (!bottomRecorded) {
                    bottomRecorded = true;
                    UmengCount.onEvent(ResultPageActivity.this, "结果页浏览", "页面滑动至底部次数");
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Passes an end index one past the last visible row; onVisibleItemsChanged also
            // removes the header offset.
            onVisibleItemsChanged(firstVisibleItem, firstVisibleItem + visibleItemCount);
        }
    }

    /* 结果页滑动引导相关 */
    private void scheduleAnimation() {
        // Takes one run from remainingAnimCount and starts the first one after 700 ms; at a count
        // of 0 nothing plays.
        if (remainingAnimCount > 0) {
            --remainingAnimCount;
            listView.postDelayed(animRunnable, 700);
        }
    }

    private void showScrollGuide() {
        boolean isShowScrollUpGuide = AppSettings.isResultPageGuideViewShowed();
        guideView.setShowScrollUpGuide(isShowScrollUpGuide);

        // The guide path runs only while the stored flag is false and the guide view also reports
        // false; otherwise the tip animation is scheduled.
        if (!isShowScrollUpGuide && !guideView.getShowScrollUpGuide()) {
            if (listView != null) {
                // 屏幕显示的最后一项的项号
                final int lastVisiblePosition = listView.getLastVisiblePosition();
                // 已经显示到了最后一张图
                if (lastVisiblePosition + listView.getFooterViewsCount() >= (listView.getCount() - 1)) {
                    return;
                }

                if (guideView != null) {
                    guideView.showGuide();
                    guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (guideView != null) {
                                guideView.hideGuide();
                            }

                            // Stored so the guide appears only until it is first tapped; later
                            // visits take the tip path.
                            AppSettings.setResultPageGuideViewShowed(true);

                            if (listView != null) {
                                // Subtracting the first visible position turns the adapter
                                // position into a child index, since getChildAt counts only
                                // attached children. Scrolling by that child's top brings it to
                                // the top of the list over 2000 ms; a child at or above the top
                                // causes no scroll.
                                View lastVisibleView = listView.getChildAt(listView.getLastVisiblePosition()
                                        - listView.getFirstVisiblePosition());
                                if (lastVisibleView != null) {
                                    int distance = lastVisibleView.getTop();
                                    if (distance > 0) {
                                        listView.smoothScrollBy(distance, 2000);
                                    }
                                }
                            }

                        }
                    });
                }
            }
        } else {
            scheduleAnimation();
        }
    }

    /**
     * Holds the latest delayed replay posted by the tip animation.
     */
    Runnable delayedAnimRunnable;

    private void showPopUp() {
        // Pop-ups are considered only for entry sources 1 and 2. The shown flag is set at the end,
        // so the first qualifying visit never opens the pop-up and later visits may.
        if (enterSource == 1 || enterSource == 2) {
            SharePopupPlacementConfig config = (SharePopupPlacementConfig) AdConfigManager
                    .getInstance().getConfig(AdPlacement.SAVESHARE_POP_UP);
            if (AppSettings.isSaveSharePopAdShown() && !config.hasNoAdTypes() && popUpDialog == null) {
                long showTime = AppSettings.getSaveSharePopAdShowTime();
                Date showDate = new Date(showTime);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd");
                long currentTimeMillis = System.currentTimeMillis();
                Date currentDate = new Date(currentTimeMillis);

                // Dates are compared as formatted day strings; a stored time on another day resets
                // the daily count to 0.
                if (showDate != null && !sdf.format(currentDate).equals(sdf.format(showDate))) {
                    AppSettings.setSaveSharePopAdShowCount(0);
                }
                // Both limits come from the config: fewer pop-ups today than getShowNumber, and
                // more than getSpaceTime minutes since the last one. For example, 30 minutes needs
                // more than 1,800,000 ms.
                boolean isAllow = AppSettings.getSaveSharePopAdShowCount() < config.getShowNumber()
                        && (currentTimeMillis - showTime) > config.getSpaceTime() * 60 * 1000;
                if (isAllow) {
                    popUpDialog = FullAdDialogFragment.newFullScreenInstance();
                    popUpDialog.showAd(this, AdPlacement.SAVESHARE_POP_UP);
                }
            }
            if (!AppSettings.isSaveSharePopAdShown()) {
                AppSettings.setSaveSharePopAdShown(true);
            }
        }
    }

    /* 结果页适配器 */
    private class CardAdapter extends BaseAdapter {
        /**
         * Fetched lazily on the first getView call.
         */
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return cardViews.size();
        }

        @Override
        public int getViewTypeCount() {
            // Each position is its own view type, so ListView never hands one card's recycled view
            // to another card. getView ignores convertView and asks the card for a view each time.
            return cardViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            final ResultItem resultItem = cardViews.get(position);
            // Ad cards get their height set from the window width before their view is created.
            if (resultItem instanceof AdCardItem) {
                ((AdCardItem) resultItem).updateHeight(DisplayUtil.getWindowWidth(ResultPageActivity.this));
            }
            return resultItem.createView(inflater);
        }
    }
}
