/*
 * Wraps an inflated layout holding a NavigationView in a focusable popup anchored to a view.
 * Selecting an item goes through popupMenuItem, which closes the popup before passing the item to
 * the listener given at construction. showPopUpDg measures the content again on each call and
 * picks a vertical offset from where the anchor sits on screen.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.minelix.two.factor.generate.secure.code.R;
import com.google.android.material.navigation.NavigationView;

public class ShowMenuPopupView
{
	private final Activity activity;
	private ViewGroup group;

	private int mMeasuredHeight;

	private PopupWindow popupWindow;

	private final NavigationView.OnNavigationItemSelectedListener selectedListener;



	public ShowMenuPopupView(Activity activity,int menuLayout, NavigationView.OnNavigationItemSelectedListener selectedListener)
	{
		this.activity = activity;
		this.selectedListener = selectedListener;

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		group = (ViewGroup) layoutInflater.inflate(menuLayout, null, false);

		// Measured here to size the popup. showPopUpDg measures again for the upward offset, so
		// later menu changes move it.
		group.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMeasuredHeight = group.getMeasuredHeight();

		popupWindow = new PopupWindow(group, ViewGroup.LayoutParams.WRAP_CONTENT, mMeasuredHeight);
		// Outside touches together with focus let a tap off the popup close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setElevation(8);

		NavigationView navigationView = group.findViewById(R.id.navigation_view);

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				return popupMenuItem(item);
			}
		});

		FontsUtil.setTypefaceOnMenu(navigationView.getMenu());




	}

	public boolean popupMenuItem(MenuItem menuItem)
	{
		popupWindow.dismiss();
		selectedListener.onNavigationItemSelected(menuItem);
		// Returns true whatever the listener returned, so the navigation view always treats the
		// item as handled.
		return true;
	}

	public void showPopUpDg(View view)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Gives 24 dp in pixels, rounded by the added 0.5. At density 3.0 this is 72.5, and the
		// anchor's top is taken as that much higher.
		float dp24InPx = 24 * displayMetrics.density + 0.5f;
		group.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMeasuredHeight = group.getMeasuredHeight();

		final int[] location =new int[2];
		view.getLocationOnScreen(location);
		location[1] = (int) (location[1] - dp24InPx);

		// below the anchor in the upper half of the screen, above it otherwise
		int offsetY = 0;
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		if ( location[1] < (size.y * 0.50F)){
			offsetY = 0;
		}else {
			// Example: on a screen 2000 pixels tall, an anchor top at 1200 becomes 1127, which is
			// not below 1000. With a 600 px menu and a 100 px anchor, the offset is -700.
			offsetY = - mMeasuredHeight - view.getHeight();
		}

		popupWindow.showAsDropDown(view,0,offsetY,Gravity.BOTTOM | Gravity.END);

	}

	public Menu getMenu() {
		// Looks the view up again each call, and the returned menu is the one the popup displays.
		NavigationView navigationView = group.findViewById(R.id.navigation_view);
		return navigationView.getMenu();
	}
}
