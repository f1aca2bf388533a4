package com.galberio.ui;

import com.galberio.core.Classifier;
import com.galberio.core.Project;
import com.galberio.data.Data;

/**
 * Dialogs that select model elements; each returns null on cancel.
 */
public interface SelectData {

	Object selectData(String title, String message, Data[] items);

	Classifier selectClass(String title, Project project);

	Project selectProject(String title, String message, Project initial);
}
