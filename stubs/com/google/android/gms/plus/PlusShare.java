package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Google+ share dialog (sign-in service, not served): the builder makes the send
 * Intent for the Google+ app from the values given.
 */
public class PlusShare {
	public static final String PLUS_PACKAGE = "com.google.android.apps.plus";
	public static final String EXTRA_CONTENT_URL = PLUS_PACKAGE + ".CONTENT_URL";
	public static final String EXTRA_CONTENT_DEEP_LINK_ID = PLUS_PACKAGE + ".CONTENT_DEEP_LINK_ID";

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage(PLUS_PACKAGE);

		public Builder(Context context) {
		}

		public Builder setContentUrl(Uri uri) {
			mIntent.putExtra(EXTRA_CONTENT_URL, uri.toString());
			return this;
		}

		/**
		 * Keeps only the deep link id; the title, description and thumbnail, which Google+ shows
		 * as the share's preview, are dropped.
		 */
		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String type) {
			mIntent.setType(type);
			return this;
		}

		public Builder addStream(Uri uri) {
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}
