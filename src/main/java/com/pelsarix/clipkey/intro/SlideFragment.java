/*
 * Shows one intro slide whose title, body, image and optional button come from resource ids that
 * newInstance stores in the fragment's arguments. On each onResume it reads whether the keyboard
 * is enabled and uses the enabled variant of each field when one exists, otherwise the default.
 * Only slide 5 defines enabled variants and the button. The button opens the input method
 * settings, or a try dialog once the keyboard is enabled.
 */
package com.pelsarix.clipkey.intro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;

public class SlideFragment extends Fragment {

	private ImageView slideImage;
	private TextView titleText;
	private TextView bodyText;
	private Button enableButton;

	private void updateImage(boolean keyboardEnabled) {
		Bundle arguments = getArguments();
		int defaultImage = arguments.getInt("image");
		// -1 marks a missing variant, and the > 0 test treats it as absent, so slides 1 to 4
		// always show the default image.
		int enabledImage = arguments.getInt("imageEnabled", -1);
		if (enabledImage > 0 && keyboardEnabled) {
			slideImage.setImageResource(enabledImage);
		} else {
			slideImage.setImageResource(defaultImage);
		}
	}

	private void updateTitle(boolean keyboardEnabled) {
		Bundle arguments = getArguments();
		int defaultTitle = arguments.getInt("title");
		// Same default-or-variant rule as the image: slide 5 alone stores titleEnabled.
		int enabledTitle = arguments.getInt("titleEnabled", -1);
		if (enabledTitle > 0 && keyboardEnabled) {
			titleText.setText(enabledTitle);
		} else {
			titleText.setText(defaultTitle);
		}
	}

	/**
	 * Accepts slide numbers 1 to 5 only; any other value throws IllegalStateException.
	 */
	public static Fragment newInstance(int slideNumber) {
		SlideFragment fragment = new SlideFragment();
		Bundle args = new Bundle();
		switch (slideNumber) {

			case 1:
				args.putInt("title", R.string.introActivity_slide1_title);
				args.putInt("text", R.string.introActivity_slide1_text);
				args.putInt("image", R.drawable.intro_slide1_screenshot);
				break;

			case 2:
				args.putInt("title", R.string.introActivity_slide2_title);
				args.putInt("text", R.string.introActivity_slide2_text);
				args.putInt("image", R.drawable.intro_slide2_screenshot);
				break;

			case 3:
				args.putInt("title", R.string.introActivity_slide3_title);
				args.putInt("text", R.string.introActivity_slide3_text);
				args.putInt("image", R.drawable.intro_slide3_screenshot);
				break;

			case 4:
				args.putInt("title", R.string.introActivity_slide4_title);
				args.putInt("text", R.string.introActivity_slide4_text);
				args.putInt("image", R.drawable.intro_slide4_screenshot);
				break;

			case 5:
				args.putInt("title", R.string.introActivity_slide5_title_needsEnabling);
				args.putInt("titleEnabled", R.string.introActivity_slide5_title_openClipkey);
				args.putInt("text", R.string.introActivity_slide5_text_needsEnabling);
				args.putInt("textEnabled", R.string.introActivity_slide5_text_alreadyEnabled);
				args.putInt("image", R.drawable.intro_slide5_screenshot);
				args.putInt("imageEnabled", R.drawable.intro_slide5_enabled_screenshot);
				// Only slide 5 sets this flag, so the button is hidden on every other slide.
				args.putBoolean("enableButton", true);
				break;

			default:
				throw new IllegalStateException("Illegal slide: " + slideNumber + ".");
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the keyboard state again at click time, so the target can differ from the button text
	 * set during the last onResume.
	 */
	private void launchEnableOrTry(View view) {
		Intent enableOrTry;

		if (!Application.isKeyboardEnabled()) {
			// Opens the system input method settings screen, where the keyboard can be enabled.
			enableOrTry = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);

		} else {
			enableOrTry = new Intent(getActivity(), TryClipKeyDialogActivity.class);
		}
		startActivity(enableOrTry);
	}

	private void updateBody(boolean keyboardEnabled) {
		Bundle arguments = getArguments();
		int defaultText = arguments.getInt("text");
		// Missing textEnabled gives -1, which fails the > 0 test, so the default body text is
		// shown.
		int enabledText = arguments.getInt("textEnabled", -1);
		if (enabledText > 0 && keyboardEnabled) {
			bodyText.setText(enabledText);
		} else {
			bodyText.setText(defaultText);
		}
	}

	private void updateEnableButton(boolean keyboardEnabled) {
		// An absent flag defaults to false, which hides the button.
		boolean buttonEnabled = getArguments().getBoolean("enableButton", false);
		if (!buttonEnabled) {
			// GONE rather than INVISIBLE, so the hidden button takes no layout space.
			enableButton.setVisibility(View.GONE);

		} else {
			enableButton.setVisibility(View.VISIBLE);
			if (keyboardEnabled) {
				enableButton.setText(R.string.introActivity_buttonText_tryClipKey);
			} else {
				enableButton.setText(R.string.introActivity_buttonText_enableClipkey);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.intro_slide, container, false);
		slideImage = (ImageView) view.findViewById(R.id.slideImage);
		titleText = (TextView) view.findViewById(R.id.slideTitle);
		bodyText = (TextView) view.findViewById(R.id.slideText);
		enableButton = (Button) view.findViewById(R.id.enableClipKeyButton);
		enableButton.setOnClickListener(SlideButtonClickListener.create(this));
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	final void onEnableButtonClicked(View button) {
		launchEnableOrTry(button);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the state on each resume lets slide 5 switch its text, image and button after
		// the user returns from the settings screen.
		boolean keyboardEnabled = Application.isKeyboardEnabled();
		updateImage(keyboardEnabled);
		updateTitle(keyboardEnabled);
		updateBody(keyboardEnabled);
		updateEnableButton(keyboardEnabled);
	}
}
