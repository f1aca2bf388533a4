package com.galberio.graphics;

import java.util.List;

/**
 * A widget-independent handle on the control that displays a diagram, used for modal dialogs.
 */
public interface DiagramView {

	void showErrorDialog(String title, String message);

	Object showSelectDialog(String title, String message, List<?> items, String[] labels);
}
