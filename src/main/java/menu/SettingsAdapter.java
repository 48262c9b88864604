package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.IdRes;
import app.ui.LayoutResources;

/**
 * The settings list: one row per title, with the icon at the same index.
 */
public final class SettingsAdapter extends BaseAdapter {
    public final Context context;
    public final String[] titles;
    public final int[] icons;

    /**
     * icons must be at least as long as titles, since getView indexes both by the same position.
     */
    public SettingsAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only its title and icon are set again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutResources.item_settings, parent, false);
        ((TextView) row.findViewById(IdRes.tv_item_title)).setText(titles[position]);
        ((ImageView) row.findViewById(IdRes.iv_arrow)).setImageResource(icons[position]);
        return row;
    }
}
