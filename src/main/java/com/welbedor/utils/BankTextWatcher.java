/*
 * Reformats an EditText's text after each edit. It keeps only the digits, inserts a space after
 * every fourth, writes the result back with the filters lifted and the reentry flag set, and puts
 * the cursor behind the same count of digits. beforeTextChanged spots a backspace over a space, so
 * that afterTextChanged can remove the digit in front of it.
 */
package com.welbedor.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a bank card number in groups of four digits: "6222020112345678" reads
 * "6222 0201 1234 5678". Only the shown text changes; callers strip the spaces before sending.
 */
public class BankTextWatcher implements TextWatcher {

	private EditText editText;
	/** True while this watcher rewrites the text itself, so that change is not handled again. */
	private boolean isFormatting = false;
	/** Set when a single space is deleted; the digit before it is then deleted too. */
	private boolean isDeleteSpace = false;

	public BankTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (isFormatting) {
			return;
		}
		// Only a one-character deletion of a space sets this; deleting a selection that spans a
		// space does not.
		isDeleteSpace = count == 1 && after == 0 && s.charAt(start) == ' ';
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isFormatting) {
			return;
		}
		String text = s.toString();
		int cursor = editText.getSelectionEnd();
		if (cursor < 0 || cursor > text.length()) {
			// A selection end outside the text, such as -1 when there is no selection, puts the
			// cursor at the end.
			cursor = text.length();
		}
		// Backspace on a space removes the digit in front of it, otherwise the space would only
		// come back.
		if (isDeleteSpace && cursor > 0) {
			// For example, with "6222 0201" and the cursor after the space, backspace leaves
			// "62220201" with the cursor at 4. This drops the '2' at index 3, and the result reads
			// "6220 201" with the cursor after "622".
			text = text.substring(0, cursor - 1) + text.substring(cursor);
			cursor--;
		}
		isDeleteSpace = false;

		// The cursor is kept behind the same number of digits as before.
		int digitsBefore = 0;
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
				if (i < cursor) {
					digitsBefore++;
				}
			}
		}
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				formatted.append(' ');
			}
			formatted.append(digits.charAt(i));
		}
		// Text that is already grouped is left untouched, and the cursor stays where the user put
		// it.
		if (formatted.toString().equals(s.toString())) {
			return;
		}
		// 4 digits before the cursor leave it before the space, 5 put it after "1234 5".
		int selection = digitsBefore == 0 ? 0 : digitsBefore + (digitsBefore - 1) / 4;
		// A number field's key listener filters the text too and would drop the spaces.
		InputFilter[] filters = s.getFilters();
		s.setFilters(new InputFilter[0]);
		isFormatting = true;
		s.replace(0, s.length(), formatted);
		isFormatting = false;
		s.setFilters(filters);
		editText.setSelection(Math.min(selection, editText.getText().length()));
	}
}
