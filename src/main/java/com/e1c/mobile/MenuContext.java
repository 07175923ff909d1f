package com.e1c.mobile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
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
		secondPanel.setVisibility(View.GONE);
		container.addView(firstPanel);
		container.addView(secondPanel);
		currentPanel = firstPanel;
		fill(firstPanel, items);
		popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.showAsDropDown(anchor, 0, 0, isLeftAligned() ? Gravity.START : Gravity.END);
	}

	/**
	 * Shows items in the other panel, sliding the container from the current panel's width to its
	 * width; the anchor is off until the slide ends.
	 */
	public void switchPanel(List<MenuItem> items) {
		MenuListView from = currentPanel;
		MenuListView to = from == firstPanel ? secondPanel : firstPanel;
		fill(to, items);
		to.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		currentPanel = to;
		float start = container.getX();
		Animation slide = new PopupSlideAnimation(this, to.getMeasuredWidth(), from.getWidth(), start, start + container.getWidth(), to == secondPanel ? 0 : 1);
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
		return location[0] + anchorView.getWidth() / 2 <= anchorView.getRootView().getWidth() / 2;
	}

	public static void setSize(View view, int width, int height) {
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
	}
}
