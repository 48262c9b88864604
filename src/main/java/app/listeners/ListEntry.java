package app.listeners;

import widget.ItemKey;

public final class ListEntry {

    public final ItemKey key;

    public final MenuModel tab;
    public final int position;

    public ListEntry(ItemKey key, MenuModel tab, int position) {
        this.key = key;
        this.tab = tab;
        this.position = position;
    }
}
