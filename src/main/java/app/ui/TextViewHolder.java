package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List row holder; textView is not set in the constructor, so whoever binds the row must assign
 * it.
 */
public class TextViewHolder extends RecyclerView.ViewHolder {
	public TextView textView;
	public TextViewHolder(View itemView) {
		super(itemView);
	}
}
