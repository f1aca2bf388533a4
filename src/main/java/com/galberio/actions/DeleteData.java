package com.galberio.actions;

import com.galberio.data.Data;
import com.galberio.dynamic.GetProperty;

/**
 * Deletes, after confirmation and undoably, the Data element that findData() returns.
 */
public class DeleteData extends MyAction {
	private final GetProperty<Data> selector;

	public DeleteData(String text, GetProperty<Data> selector) {
		super(text);
		this.selector = selector;
	}

	public DeleteData(String text) {
		this(text, null);
	}

	public Data findData() {
		return selector.get();
	}

	public void doAction() {
		throw new UnsupportedOperationException();
	}

	protected boolean confirmDelete() {
		throw new UnsupportedOperationException();
	}
}
