package com.galberio.ui;

import com.galberio.dynamic_util.Converter;

import java.util.List;

/**
 * Selects several items shown by their text; returns null on cancel.
 */
public interface SelectText {

	<T> List<T> selectMany(String title, String message, List<T> items, Converter<T> toText);
}
