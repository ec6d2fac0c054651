/*
 * Shows a news card with a title, an image and a button; tapping the button or the image opens an
 * in-app page, an external viewer or a download prompt. The constructor sets up the image loader.
 * When the network is up it requests a promo card asynchronously; otherwise it stores a
 * placeholder BannerInfo straight away. The response may arrive before or after createView, so
 * newsLoaded and viewCreated coordinate the two. createView always calls refreshContent, and the
 * callback calls it again only once the views exist. The placeholder uses open type 1, so a tap
 * still opens the recommend page.
 */
package cn.garrilix.motu.photonow.result;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.NetworkUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.donwload.DownloadHelper;
import cn.garrilix.motu.dialog.MotuAlertDialog;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.image.cache.ImageCache;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;
import cn.garrilix.motu.photonow.promo.PromoCardFactory;
import cn.garrilix.motu.photowonder.RecommandSPActivity;

import com.baidu.photowonder.R;

public class ResultNewsView extends ResultItem {

	private FragmentActivity activity;

	private TextView titleText;
	private ImageView imageView;
	private Button actionButton;
	private BannerInfo news;

	/**
	 * This is true only after a successful response. With the placeholder banner it stays false,
	 * so refreshContent shows the placeholder title and no image, while clicks still use the
	 * placeholder's URL.
	 */
	private boolean newsLoaded = false;
	private boolean viewCreated = false;

	private ImageLoader imageLoader;
	private View rootView;

	public ResultNewsView(FragmentActivity activity) {
		super(activity);
		this.activity = activity;

		initImageLoader();

		// When offline, no request is sent and news is the placeholder from the start.
		if (!NetworkUtil.isNetworkAvailable(this.activity)) {
			news = new BannerInfo(this.activity.getResources().getString(
					R.string.no), null,
					"http://news.example/mrzx/index.html",
					1);
			return;
		}
		final PromoCardFactory factory = new PromoCardFactory();
		factory.execute(activity, new BaseRequest.ResponseCallback() {
			@Override
			public void onResult(BaseResponse response) {

				// Status 0 is success. Any other status stores a placeholder so the click handlers
				// still have a target.
				if (response.mStatus == 0) {
					newsLoaded = true;
					news = ((PromoCardFactory.PromoCard) response).getInfo();
					// If the views do not exist yet, createView later calls refreshContent and
					// picks up this news.
					if (viewCreated) {
						refreshContent();
					}
				} else {
					newsLoaded = false;
					news = new BannerInfo(ResultNewsView.this.activity
							.getResources().getString(R.string.no), null,
							"http://news.example/mrzx/index.html",
							1);

				}
			}
		});

	}

	protected int getLayoutId() {
		return R.layout.eo;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), null);
			titleText = (TextView) rootView.findViewById(R.id.py);
			actionButton = (Button) rootView.findViewById(R.id.px);
			imageView = (ImageView) rootView.findViewById(R.id.q0);
			// viewCreated is set only after the views are found and filled, so a callback that
			// checks it never touches null views.
			refreshContent();
			viewCreated = true;
		}
		return rootView;
	}

	private void initImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(activity, 0);
			ImageCache.CacheParams promoImageCacheParams = new ImageCache.CacheParams(
					this.activity, "");
			// Limits the memory cache to 4% of the available size.
			promoImageCacheParams.setMemCacheSizePercent(0.04f);
			imageLoader.setLoadingImage(null);
			imageLoader.addImageCache(this.activity.getSupportFragmentManager(),
					promoImageCacheParams);
		}
	}

	private void refreshContent() {
		actionButton.setText(R.string.np);
		if (newsLoaded && news != null) {
			titleText.setText(news.getTitle());

			CacheRequest r = new CacheRequest();
			r.url = news.getBannerUrl();
			r.localPath = LibUtil.getCacheDir() + "newsImage";
			r.type = 0;
			// The request is stored as the view's tag alongside the load, which points the image
			// at a fixed local cache path.
			imageView.setTag(r);
			imageLoader.loadImage(r.url, imageView, r.localPath, true);

		} else {
			titleText.setText(R.string.no);
		}

		// The listeners read news when clicked rather than when bound, so they follow the latest
		// value the callback stores.
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (news != null) {
					logEvent("结果页功能点击", "美容资讯-阅读");
					handleAction(news.getOpenType(), news.getJumpUrl());
				}
			}

		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (news != null) {
					logEvent("结果页功能点击", "美容资讯-图片");
					handleAction(news.getOpenType(), news.getJumpUrl());
				}
			}
		});
	}

	private void handleAction(int openType, String url) {
		// A null jump URL makes the tap do nothing.
		if (url == null) {
			return;
		}
		// Type 1 opens the in-app page with sharing on, type 2 hands the URL to an external
		// viewer, and type 3 asks before downloading; other types are ignored.
		switch (openType) {
		case 1:
			openRecommendPage(url, true);
			break;
		case 2:
			openUrl(url);
			break;
		case 3:
			showDownloadDialog(url);
			break;
		default:
			break;
		}
	}

	private void showDownloadDialog(final String url) {
		final MotuAlertDialog alertDialog = new MotuAlertDialog(this.activity);
		alertDialog.setTitle(this.activity.getResources().getString(
				R.string.io));
		alertDialog.setPositiveButton(
				this.activity.getResources().getString(R.string.hn),
				new MotuAlertDialog.ButtonClickListener() {

					@Override
					public void onClick() {
						DownloadHelper.downloadApp(ResultNewsView.this.activity, url);
					}
				});
		alertDialog
				.setNegativeButton(this.activity.getResources().getString(R.string.cz), null);
		// The dialog message is a format string filled with the news title.
		alertDialog.setMessage(this.activity.getResources().getString(R.string.e_,
				news.getTitle()));
		alertDialog.show();
	}

	private void openUrl(String url) {
		try {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		} catch (Exception e) {
			ToastUtils.showShortRes(R.string.n3);
		}
	}

	private void openRecommendPage(String url, boolean needShare) {
		Intent intent = new Intent(this.activity, RecommandSPActivity.class);
		intent.putExtra("sp_recommend_title",
				news.getTitle());
		intent.putExtra("sp_recommend_share", needShare);
		intent.putExtra("sp_recommand_url", url);
		intent.putExtra("sp_recommend_type",
				2);
		this.activity.startActivity(intent);
	}

}
