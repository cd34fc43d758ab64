/*
 * Click listener that forwards the clicked view to IntroActivity.onArrowButtonClicked, where the
 * view id decides which way the pager scrolls.
 */
package com.pelsarix.clipkey.intro;

import android.view.View;

final class RightArrowClickListener implements View.OnClickListener {

	private final IntroActivity activity;

	private RightArrowClickListener(IntroActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(IntroActivity activity) {
		return new RightArrowClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onArrowButtonClicked(view);
	}
}
