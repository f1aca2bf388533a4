package com.galberio.ui;

import com.galberio.dynamic_util.Converter;

import java.util.List;

/**
 * The SWT dialog implementation of SelectText.
 */
public class SelectDialog implements SelectText {

	public <T> List<T> selectMany(String title, String message, List<T> items, Converter<T> toText) {
		throw new UnsupportedOperationException();
	}
}
