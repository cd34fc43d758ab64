/*
 * Click listener that hands the clicked view to SlideFragment.onEnableButtonClicked on the
 * fragment it was created for.
 */
package com.pelsarix.clipkey.intro;

import android.view.View;

final class SlideButtonClickListener implements View.OnClickListener {

	private final SlideFragment fragment;

	private SlideButtonClickListener(SlideFragment fragment) {
		this.fragment = fragment;
	}

	static View.OnClickListener create(SlideFragment fragment) {
		return new SlideButtonClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		fragment.onEnableButtonClicked(view);
	}

}
