package com.galberio.browser;

import com.galberio.classes.ClassDiagram;
import com.galberio.classesui.ClassesEditor;
import com.galberio.commons.ui.ImageCache;
import com.galberio.core.Classifier;
import com.galberio.core.DesignedPackage;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;
import com.galberio.core.Stereotype;
import com.galberio.core.Variable;
import com.galberio.core.statements.ui.StatementDiagram;
import com.galberio.data.Data;
import com.galberio.graphics.DesignedElement;
import com.galberio.objects.ObjectDiagram;
import com.galberio.sequence.SequenceDiagram;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.IDescriptionProvider;

/** Class that provides the labels (icons and text) for the designed elements. */
public class DataLabelProvider extends LabelProvider implements ILabelProvider, IDescriptionProvider {

	/** The cache of the element icons. */
	private static ImageCache images = new ImageCache(ClassesEditor.class);

	/** The providers not yet disposed, which share the image cache. */
	private static int providers = 0;

	public DataLabelProvider() {
		providers++;
	}

	/** Dispose the cached images once the last provider is disposed. */
	@Override
	public void dispose() {
		// The image cache is static and shared by all providers, so only the last one disposes
		// it; getElementImage loads the icons again afterwards.
		if (--providers == 0)
			images.dispose();
		super.dispose();
	}

	/** Return the text lable for this element. */
	@Override
	public String getText(Object element) {
		String text = getElementText(element);
		if (text == null) {
			text = super.getText(element);
		}
		// An error suffix is added, for example "Order [error]" for one error and "Order [3
		// errors]" for three.
		if (text != null && element instanceof DesignedElement) {
			List<String> errors = ((DesignedElement) element).getErrors();
			if (errors != null && !errors.isEmpty()) {
				int numErrors = errors.size();
				text += " [" + (numErrors == 1 ? "error" : numErrors + " errors") + "]";
			}
		}
		return text;
	}

	/**
	 * Returns the image for the label of the given element.
	 * The image is owned by his LabelPovider.
	 * Clients Should not dispose the image returned by this method.
	 * {@inheritDoc}
	 */
	public Image getImage(Object element) {
		return getElementImage(element);
	}

	/**
	 * Returns the image for the label of the given element.
	 * The image is owned by his LabelPovider.
	 * Clients Should not dispose the image returned by this method.
	 * @param element that is used to determine the image.
	 * @return the Image that represents this element.
	 */
	public static Image getElementImage(Object element) {
		String imageFile = getImageName(element);
		if (imageFile != null) {
			// Names are relative to the icons directory, for example "icons/class.gif".
			return images.getImage("icons/" + imageFile);
		}
		return null;
	}

	/**
	 * Return the text for the element.
	 * @param element that is going to have some text.
	 * @return the text that is used to represent the element.
	 */
	private static String getElementText(Object element) {
		// Operation and Variable are tested before the general Data case, so their specific text
		// wins for objects that are also Data.
		if (element instanceof Operation) {
			return ((Operation) element).getShortSignature();
		}
		if (element instanceof Variable) {
			Variable var = (Variable) element;
			String varName = var.getName();
			// Non-attribute variables show their type, for example "items : Order";
			// attribute-typed ones show only the name.
			if (!var.isAttributeType()) {
				return varName + " : " + var.getTypeName();
			}
			return varName;
		}
		if (element instanceof Data) {
			return ((Data) element).getName();
		}
		return null;
	}

	/**
	 * Return the image file name for the specified element.
	 * @param element to get the image for.
	 * @return the image name relative to the "icons" directory.
	 */
	static String getImageName(Object element) {
		if (element instanceof DesignedPackage) {
			return "package.gif";
		}
		if (element instanceof SequenceDiagram) {
			return "sequenceDiagram.gif";
		}
		if (element instanceof ClassDiagram) {
			return "classDiagram.gif";
		}
		// Only executable statement diagrams get this icon; other ones fall through to the checks
		// below.
		if (element instanceof StatementDiagram && ((StatementDiagram) element).isExecutable()) {
			return "runObjects.gif";
		}
		if (element instanceof ObjectDiagram) {
			return "objectDiagram.gif";
		}
		if (element instanceof Classifier) {
			// Interfaces get no icon from this branch and end with null unless a later check
			// matches.
			if (!((Classifier) element).isInterface()) {
				return "class.gif";
			}
		}
		if (element instanceof Variable) {
			Variable var = (Variable) element;
			if (var.isAttributeType()) {
				return "attribute.gif";
			}
			if (var.isAggregate()) {
				return "aggregation.gif";
			}
			return "association.gif";
		}
		if (element instanceof Operation) {
			if (element instanceof OperationData) {
				OperationData oper = (OperationData) element;
				// An operation that has objects is shown with the object diagram icon.
				if (oper.getObjects() != null) {
					return "objectDiagram.gif";
				}
			}
			return "operation.gif";
		}
		return null;
	}

	/** Return the element text with its stereotype and first error, if any. */
	public String getDescription(Object element) {
		String text = getElementText(element);
		if (text == null) {
			text = "";
		}
		Stereotype stereotype = null;
		if (element instanceof Classifier) {
			stereotype = ((Classifier) element).getStereotype();
		} else if (element instanceof Variable) {
			stereotype = ((Variable) element).getStereotype();
		} else if (element instanceof Operation) {
			stereotype = ((Operation) element).getStereotype();
		}
		if (stereotype != null) {
			// The stereotype text is placed before the element text, separated by one space.
			text = stereotype.getStereotypeText() + " " + text;
		}
		if (element instanceof DesignedElement) {
			List<String> errors = ((DesignedElement) element).getErrors();
			if (errors != null && errors.size() > 0) {
				// Only the first error is shown here, unlike getText, which shows the error count.
				text += " [" + errors.get(0) + "]";
			}
		}
		return text;
	}
}
