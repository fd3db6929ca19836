/*
 * Stand-in for the ad SDK, which no registry here serves: an inline ad that serves nothing and
 * touches no network. Every request is answered with onRequestFailed, saying no ad is available.
 */
package com.millennialmedia;

import android.view.ViewGroup;

public class InlineAd {

	public interface InlineListener {
		void onRequestSucceeded(InlineAd inlineAd);

		void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

		void onClicked(InlineAd inlineAd);

		void onResize(InlineAd inlineAd, int width, int height);

		void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

		void onExpanded(InlineAd inlineAd);

		void onCollapsed(InlineAd inlineAd);

		void onAdLeftApplication(InlineAd inlineAd);
	}

	public static class InlineErrorStatus {
		private final String mDescription;

		public InlineErrorStatus(String description) {
			mDescription = description;
		}

		@Override
		public String toString() {
			return "InlineErrorStatus: " + mDescription;
		}
	}

	public enum AdSize { BANNER }

	public static class InlineAdMetadata {
		public InlineAdMetadata setAdSize(AdSize adSize) {
			return this;
		}
	}

	private InlineListener mListener;

	public static InlineAd createInstance(String placementId, ViewGroup adContainer) throws MMException {
		return new InlineAd();
	}

	public void setListener(InlineListener listener) {
		mListener = listener;
	}

	public void setRefreshInterval(int refreshInterval) {
	}

	public void request(InlineAdMetadata metadata) {
		if (mListener != null)
			mListener.onRequestFailed(this, new InlineErrorStatus("no ad available (ad SDK stand-in)"));
	}
}
