package app.listeners;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.MenuPopupWindow;

public final class ListEntry {

    public final MenuPopupWindow key;

    public final MenuBuilder tab;
    public final int position;

    public ListEntry(MenuPopupWindow key, MenuBuilder tab, int position) {
        this.key = key;
        this.tab = tab;
        this.position = position;
    }
}
