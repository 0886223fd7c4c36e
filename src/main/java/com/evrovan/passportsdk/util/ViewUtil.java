/*
 * Provides a text watcher that limits an EditText's input length and enables or disables a group
 * of TextViews depending on whether the watched field and every listed companion field hold text.
 * A lazily created single ViewUtil instance exists only to serve as the enclosing object needed to
 * construct the inner EditTextListener class. Callers get a listener from getNewEditTextListener
 * and attach it to the field themselves.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil {
	private static ViewUtil instance;

	private ViewUtil() {
	}

	public static ViewUtil getInstance() {
		if (instance == null) {
			instance = new ViewUtil();
		}
		return instance;
	}

	public static EditTextListener getNewEditTextListener(EditText editText,
			EditText[] editTexts, TextView[] textViews, int length) {
		// EditTextListener is an inner, non-static class, so it must be created through an
		// enclosing ViewUtil instance.
		return ViewUtil.getInstance().new EditTextListener(editText, editTexts,
				textViews, length);
	}

	public class EditTextListener implements TextWatcher {
		private EditText editText;
		private EditText[] editTexts;
		private TextView[] textViews;
		private Context context;
		private int length;

		public EditTextListener(EditText editText, EditText[] editTexts,
				TextView[] textViews, int length) {
			super();
			// The context is taken from the watched field, so editText must not be null here, even
			// though onTextChanged checks it again.
			this.context = editText.getContext();
			this.editText = editText;
			this.editTexts = editTexts;
			this.textViews = textViews;
			this.length = length;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (null != editText && length > 0) {
				// A length of 0 or less disables the limit; longer text is cut to length
				// characters, which re-enters this watcher with the shortened text.
				if (s.length() > length)
					editText.setText(s.subSequence(0, length));
				// Runs on every change, not only after truncation, so the cursor is always moved
				// to the end.
				editText.setSelection(editText.getText().length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (textViews == null) {
				return;
			}

			// Empty text in the watched field disables all textViews and colors them with the
			// disable color.
			if (s.length() <= 0) {
				// 设置按钮为不可用
				for (int i = 0; i < textViews.length; i++) {
					textViews[i].setTextColor(context
							.getResources()
							.getColor(
									ResourceUtil
											.getColorId(
													context,
													"passport_color_view_linkedbtn_btn_disable")));
					textViews[i].setEnabled(false);
				}
				return;
			}
			// Every companion field must hold text, and one with a null or empty editable disables
			// all textViews and stops the check.
			if (editTexts != null) {
				for (EditText editText : editTexts) {
					Editable editable = editText.getEditableText();
					if (editable != null) {
						if (editable.length() <= 0) {
							// 设置按钮为不可用
							for (int i = 0; i < textViews.length; i++) {
								textViews[i].setTextColor(context
										.getResources()
										.getColor(
												ResourceUtil
														.getColorId(
																context,
																"passport_color_view_linkedbtn_btn_disable")));
								textViews[i].setEnabled(false);
							}
							return;
						}
					} else {
						// 设置按钮为不可用
						for (int i = 0; i < textViews.length; i++) {
							textViews[i].setTextColor(context
									.getResources()
									.getColor(
											ResourceUtil
													.getColorId(
															context,
															"passport_color_view_linkedbtn_btn_disable")));
							textViews[i].setEnabled(false);
						}
						return;
					}
				}
			}
			// 设置按钮为可用
			for (int i = 0; i < textViews.length; i++) {
				textViews[i]
						.setTextColor(context
								.getResources()
								.getColor(
										ResourceUtil
												.getColorId(
														context,
														"passport_color_view_linkedbtn_btn_enable")));
				textViews[i].setEnabled(true);
			}

		}
	}

}
