/*
 * Forwards a tap on the menu list to the menu's item click listener, looking the item up by
 * position in the list view's current adapter; taps are ignored while no listener is set.
 */
package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final MenuContext menu;
    public final MenuListView listView;

    public MenuItemClickListener(MenuContext menu, MenuListView listView) {
        this.menu = menu;
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MenuItem item = (MenuItem) this.listView.getAdapter().getItem(position);
        // The listener is read at click time, so one set after construction still applies.
        MenuItem.OnMenuItemClickListener listener = this.menu.menuItemClickListener;
        if (listener != null) {
            listener.onMenuItemClick(item);
        }
    }
}
