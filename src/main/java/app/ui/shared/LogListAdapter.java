/*
 * RecyclerView adapter with two fixed modes chosen by the constructor. The no-argument form sets
 * mode 0, which shows plain log lines from a LinkedList assigned to items later. The ArrayList
 * form sets mode 1, which shows action items as titled rows whose taps call each item's listener.
 * Every override switches on the same mode field and casts items to match.
 */
package app.ui.shared;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.TextViewHolder;
import app.ui.ActionItem;
import app.ui.LayoutResources;
import app.ui.IdRes;

public final class LogListAdapter extends RecyclerView.Adapter {
    /**
     * Must hold a LinkedList of lines in mode 0 and an ArrayList of ActionItem in mode 1, and must
     * be set before the RecyclerView asks for the count.
     */
    public AbstractList items;
    public final int viewType;

    public LogListAdapter() {
        this.viewType = 0;
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return ((LinkedList) this.items).size();
            default:
                return ((ArrayList) this.items).size();
        }
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
        switch (this.viewType) {
            case 0:
                TextView textView = ((LogViewHolder) recyclerViewHolder).logTextView;
                LinkedList linkedList = (LinkedList) this.items;
                textView.setText((CharSequence) linkedList.get(i));
                Log.d("Log Adapter", "onBindViewHolder: is called");
                return;
            default:
                TextViewHolder textViewHolder = (TextViewHolder) recyclerViewHolder;
                ActionItem actionItem = (ActionItem) ((ArrayList) this.items).get(i);
                textViewHolder.textView.setText(actionItem.title);
                // The listener is set on every bind because a recycled row may have shown a
                // different item.
                textViewHolder.itemView.setOnClickListener(actionItem.listener);
                return;
        }
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (this.viewType) {
            case 0:
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.item_log, viewGroup, false);
                Log.d("Log Adapter", "onCreateViewHolder: is called ");
                LogViewHolder logViewHolder = new LogViewHolder(inflate);
                // The holder's text view is looked up once here and reused on every rebind.
                logViewHolder.logTextView = (TextView) inflate.findViewById(IdRes.tvLog);
                return logViewHolder;
            default:
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.background_perm_item, viewGroup, false);
                TextViewHolder textViewHolder = new TextViewHolder(inflate2);
                textViewHolder.textView = (TextView) inflate2.findViewById(IdRes.tv_title);
                return textViewHolder;
        }
    }

    public LogListAdapter(ArrayList items) {
        this.viewType = 1;
        this.items = items;
    }
}
