/*
 * Builds and runs a two-panel pop-up menu. show creates both panels inside a container in a
 * window-wide popup and fills the first. switchPanel fills the other panel and starts a slide, and
 * dismiss fades the container out. currentPanel names the panel in view, and AnimationEndTask
 * later hides the other panel and re-enables anchorView.
 */
package com.e1c.mobile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A pop-up menu at an anchor view, with two panels in one container: show fills the first, and
 * switchPanel slides to the other one.
 */
public final class MenuContext {
	public static final class MenuStyle {
		public int itemStyle;
	}

	public final MenuStyle menuStyle = new MenuStyle();
	public MenuItem.OnMenuItemClickListener menuItemClickListener;
	public MenuItemViewFactory viewFactory;
	public View anchorView;
	public PopupWindow popup;
	public FrameLayout container;
	public MenuListView firstPanel;
	public MenuListView secondPanel;
	public MenuListView currentPanel;

	public void show(View anchor, List<MenuItem> items) {
		Context context = anchor.getContext();
		anchorView = anchor;
		viewFactory = new MenuItemViewFactory(context);
		container = new FrameLayout(context);
		firstPanel = createPanel(context);
		secondPanel = createPanel(context);
		// The second panel stays out of layout until a switch uses it.
		secondPanel.setVisibility(View.GONE);
		container.addView(firstPanel);
		container.addView(secondPanel);
		currentPanel = firstPanel;
		// fill runs after addView, because setSize needs the layout params that adding the panel
		// gives it.
		fill(firstPanel, items);
		// The container keeps the edge on the anchor's side in place while it slides, so it moves
		// inside a popup as wide as the window, placed at the anchor.
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		popup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The negative x offset moves the popup's left edge to the window's left edge.
		popup.showAsDropDown(anchor, -location[0], 0);
		int width = firstPanel.getLayoutParams().width;
		setSize(container, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Right alignment puts the container's right edge on the anchor's right edge: an anchor at
		// x 600 that is 100 wide, with a 300-wide panel, gives x 400.
		container.setX(isLeftAligned() ? location[0] : location[0] + anchor.getWidth() - width);
	}

	/**
	 * Shows items in the other panel, sliding the container from the current panel's width to its
	 * width; the anchor is off until the slide ends.
	 */
	public void switchPanel(List<MenuItem> items) {
		MenuListView from = currentPanel;
		MenuListView to = from == firstPanel ? secondPanel : firstPanel;
		fill(to, items);
		// currentPanel changes at once, so the next switch targets the panel just left.
		currentPanel = to;
		float start = container.getX();
		Animation slide = new PopupSlideAnimation(this, to.getLayoutParams().width, from.getWidth(), start, start + container.getWidth(), to == secondPanel ? 0 : 1);
		slide.setDuration(200);
		slide.setAnimationListener(new PopupAnimationListener(this));
		container.startAnimation(slide);
	}

	/**
	 * Fades the menu out, then dismisses it; clear also empties the container.
	 */
	public void dismiss(boolean clear) {
		ObjectAnimator fade = ObjectAnimator.ofFloat(container, View.ALPHA, 0f);
		fade.addListener(new AnimationDismissListener(clear ? 0 : 1, this));
		fade.start();
	}

	public boolean isLeftAligned() {
		int[] location = new int[2];
		anchorView.getLocationInWindow(location);
		// Compares the anchor's centre with the root's centre: a 100-wide anchor at x 200 in a
		// 1080-wide root gives 250 <= 540, so it is left-aligned.
		return location[0] + anchorView.getWidth() / 2 <= anchorView.getRootView().getWidth() / 2;
	}

	public static void setSize(View view, int width, int height) {
		// The view must already have layout params; the same object is changed and set again so
		// that a new layout is requested.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	private MenuListView createPanel(Context context) {
		MenuListView panel = new MenuListView(context);
		panel.setAdapter(new MenuItemAdapter(this, context));
		panel.setOnItemClickListener(new MenuItemClickListener(this, panel));
		return panel;
	}

	private static void fill(MenuListView panel, List<MenuItem> items) {
		MenuItemAdapter adapter = (MenuItemAdapter) panel.getAdapter();
		adapter.clear();
		adapter.addAll(items);
		// A ListView fills the width it is given, or measures only its first row: the panel is
		// sized to its widest row.
		int width = 0;
		for (int i = 0; i < items.size(); i++) {
			// Each row is built and measured without constraints; an empty list leaves the width
			// at 0.
			View row = adapter.getView(i, null, panel);
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			width = Math.max(width, row.getMeasuredWidth());
		}
		setSize(panel, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
