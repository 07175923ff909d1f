/*
 * Feeds menu items to a list and builds each row through the menu's view factory, using the menu
 * style's item style. Rows are split into two view types so that alternate items and ordinary
 * items are recycled separately.
 */
package com.e1c.mobile;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public final class MenuItemAdapter extends ArrayAdapter {
    public final MenuContext menu;

    public MenuItemAdapter(MenuContext menu, Context context) {
        super(context, 0);
        this.menu = menu;
    }

    @Override
    public final int getItemViewType(int position) {
        MenuItem item = (MenuItem)this.getItem(position);
        // Returns 1 or 0, which must stay below the 2 reported by getViewTypeCount.
        return MenuItemUtils.isAlternateItem(item) ? 1 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup container) {
        MenuItemViewFactory viewCreator = this.menu.viewFactory;
        MenuItem item = (MenuItem)this.getItem(position);
        int itemStyle = this.menu.menuStyle.itemStyle;
        return (MenuItemUtils.isAlternateItem(item)) ? viewCreator.createAlternateItemView(item, itemStyle, view) : viewCreator.createItemView(item, itemStyle, view);
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
