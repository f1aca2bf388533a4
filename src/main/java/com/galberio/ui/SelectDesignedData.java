package com.galberio.ui;

import com.galberio.core.Classifier;
import com.galberio.core.Project;
import com.galberio.data.Data;

/**
 * The SelectData that picks among designed model elements with SWT dialogs.
 */
public class SelectDesignedData implements SelectData {

	public Object selectData(String title, String message, Data[] items) {
		throw new UnsupportedOperationException();
	}

	public Classifier selectClass(String title, Project project) {
		throw new UnsupportedOperationException();
	}

	public Project selectProject(String title, String message, Project initial) {
		throw new UnsupportedOperationException();
	}
}
