package appmanagement;

import android.view.View;

import com.quadalor.common.PrefsHelper;

import java.util.ArrayList;

/**
 * Moves the single radio selection to this position and saves the chosen key as the last used one.
 */
public final class AuthKeyItemClickListener implements View.OnClickListener {
    public final AuthKeyAdapter adapter;

    public final int position;

    public AuthKeyItemClickListener(AuthKeyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AuthKeyAdapter adapter = this.adapter;
        int selectedIndex = adapter.selectedIndex;
        // With selectedIndex at -1 no item is selected yet, so there is nothing to clear first.
        // The key list may have been replaced by a shorter one since the index was set.
        if (selectedIndex != -1 && selectedIndex < adapter.items.size()) {
            adapter.items.get(selectedIndex).selected = false;
            adapter.notifyItemChanged(adapter.selectedIndex);
        }
        ArrayList items = adapter.items;
        int position = this.position;
        ((AuthKey) items.get(position)).selected = true;
        adapter.selectedIndex = position;
        adapter.notifyItemChanged(position);
        PrefsHelper.setBandLastAuthKeys(view.getContext(), adapter.items.get(position).key);
    }
}
