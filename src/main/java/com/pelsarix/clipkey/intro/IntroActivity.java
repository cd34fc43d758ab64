/*
 * Shows a five-slide intro in a ViewPager, with a circle indicator and left and right arrow
 * buttons. Page changes and onResume refresh the arrow visibility and the options menu, and the
 * menu is shown only on the last slide. Back steps one slide backward until it reaches the first
 * slide. On every start, if the keyboard is already enabled, the pager jumps to the last slide.
 * The menu items open the preferences screen or the premium upgrade screen.
 */
package com.pelsarix.clipkey.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.billing.ClipKeyPremiumUpgradeActivity;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;
import com.pelsarix.clipkey.util.DrawableUtils;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ImageButton leftArrowButton;
	private ImageButton rightArrowButton;

	/**
	 * Index 4 is the last of the five pages returned by getCount.
	 */
	private boolean isLastSlide() {
		return viewPager.getCurrentItem() == 4;
	}

	private void updateArrowVisibility() {
		int position = viewPager.getCurrentItem();
		// INVISIBLE, not GONE, so a hidden arrow still keeps its space in the layout.
		leftArrowButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		rightArrowButton.setVisibility(position == 4 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateArrowVisibility();
		invalidateOptionsMenu();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Both arrow listeners call this method; the view id picks the direction, and arrowScroll
	 * moves one page.
	 */
	public void onArrowButtonClicked(View button) {
		if (button.getId() == R.id.leftArrow) {
			viewPager.arrowScroll(ViewPager.FOCUS_LEFT);
		}
		if (button.getId() == R.id.rightArrow) {
			viewPager.arrowScroll(ViewPager.FOCUS_RIGHT);
		}
	}

	@Override
	public void onBackPressed() {
		// On the first page the activity handles back normally; on any other page back moves one
		// page left, for example from index 3 to index 2.
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.slidePager);
		viewPager.setAdapter(slidePagerAdapter);
		// Keeps up to three pages on each side of the current one, so most of the five slides stay
		// created while the user swipes.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(this);
		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.slideIndicator);
		indicator.setViewPager(viewPager);
		leftArrowButton = (ImageButton) findViewById(R.id.leftArrow);
		leftArrowButton.setOnClickListener(LeftArrowClickListener.create(this));
		DrawableUtils.applyPrimaryTint(leftArrowButton.getDrawable());
		rightArrowButton = (ImageButton) findViewById(R.id.rightArrow);
		rightArrowButton.setOnClickListener(RightArrowClickListener.create(this));
		DrawableUtils.applyPrimaryTint(rightArrowButton.getDrawable());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.intro_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, ClipKeyPreferencesActivity.class));
		} else if (item.getItemId() == R.id.clipKeyPremium) {
			startActivity(new Intent(this, ClipKeyPremiumUpgradeActivity.class));
		} else {
			// Returning false for unknown items lets the framework handle them.
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false hides the menu, so the settings and premium entries appear only on the
		// last slide; onPageSelected and onResume call invalidateOptionsMenu so this runs again.
		return isLastSlide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateArrowVisibility();
		invalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so returning to the activity with the keyboard enabled moves
		// the pager back to the last slide.
		if (Application.isKeyboardEnabled()) {
			viewPager.setCurrentItem(4);
		}
	}

	private class SlidePagerAdapter extends FragmentPagerAdapter {

		public SlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pager positions start at 0, but newInstance expects slide numbers 1 to 5; for
			// example, position 4 becomes slide 5.
			return SlideFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Must match the slide numbers newInstance accepts and the index 4 used for the last
			// slide; a larger count would make newInstance throw.
			return 5;
		}
	}
}
