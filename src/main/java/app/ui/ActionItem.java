package app.ui;

import android.view.View;

	/**
	 * Plain holder pairing a label with its click listener; either field may be null.
	 */
	public final class ActionItem {
        public final String title;
        public final View.OnClickListener listener;

        public ActionItem(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }
