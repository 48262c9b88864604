package app.ui;

import android.view.View;
import android.widget.TextView;

import k0.a0_2;

/**
 * List row holder; textView is not set in the constructor, so whoever binds the row must assign
 * it.
 */
public class TextViewHolder extends a0_2 {
	public TextView textView;
	public TextViewHolder(View itemView) {
		super(itemView);
	}
}
