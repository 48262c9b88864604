/*
 * Immutable holder tying a popup window to a menu and a position, so the three travel as one
 * value.
 */
package app.listeners;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.MenuPopupWindow;

public final class ListEntry {

    public final MenuPopupWindow window;

    public final MenuBuilder menu;
    public final int position;

    public ListEntry(MenuPopupWindow window, MenuBuilder menu, int position) {
        this.window = window;
        this.menu = menu;
        this.position = position;
    }
}
