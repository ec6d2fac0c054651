/*
 * Extends AdProvider with title and call-to-action fields that subclasses fill in and the getters
 * return. getCallToAction delegates to getCallToActionText, so a subclass that overrides the
 * latter changes both results.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;

import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;

/**
 * abstract Ad provider which provides title and call to action text API.
 */
public abstract class AbstractAdProvider extends AdProvider {
	protected String title;
	
	protected String callToAction;
	
	protected AdPlacement adPlacement;
	
	protected AbstractAdProvider(Context context, AdType adType, AdPlacement placement) {
		super(context, adType, placement);
		
		adPlacement = placement;
	}

	@Override
	public CharSequence getCallToAction() {
		return getCallToActionText();
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getCallToActionText() {
		return callToAction;
	}
}
