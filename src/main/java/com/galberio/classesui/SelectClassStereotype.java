package com.galberio.classesui;

import com.galberio.actions.ErrorHandler;
import com.galberio.codegen.gwt.GWTServiceFactory;
import com.galberio.codegen.hibernate.DAOFactory;
import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.dialogs.UIDialogs;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Variable;
import com.galberio.dynamic_util.Validator;
import com.galberio.ui.SelectData;
import com.galberio.ui.SelectDesignedData;
import com.galberio.util.NamedObjects;
import com.galberio.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;

/**
 * Action for setting a class stereotype. When selecting Dao, we also want to set the associated Persistent
 * class.
 */
public class SelectClassStereotype extends Action {
	private static final String TITLE = "Set Stereotype";
	private static Logger log = Logger.getLogger(SelectClassStereotype.class);
	private ClassifierData data;
	private ClassStereotype stereotype;

	/**
	 * A null stereotype means the class should have no stereotype, and its menu label is "(none)".
	 * The classifier must not be null.
	 */
	public SelectClassStereotype(ClassifierData cl, ClassStereotype stereotype) {
		Validator.checkNotNull(cl, "classifier");
		data = cl;
		this.stereotype = stereotype;
		setText(stereotype != null ? stereotype.getName() : "(none)");
		setEnabled(true);
	}

	@Override
	public void run() {
		log.debug("SelectClassStereotype.run[data=" + data + ", stereotype=" + stereotype
				+ "] -> data.setStereotype");
		// The old stereotype is read before anything changes. It is used both to detect
		// reselection and to decide whether the old DAO links must be removed.
		ClassStereotype oldStereotype = data.getClassStereotype();
		// Reselect the same Stereotype?
		if (Util.equalObjects(oldStereotype, stereotype)) {
			getDialogs().information(TITLE, "This class already has "
				+ ((stereotype != null) ? "stereotype " + stereotype.getStereotypeText() : "no stereotype.") );
			return;
		}
		// Now set the new stereotype
		try {
			// A helper returning false means the user cancelled or no target was available. The
			// stereotype is then left as it was.
			if (ClassStereotype.DAO.equals(stereotype) && !setStereotypeDAO())
				return;
			if (ClassStereotype.GWT_SERVICE.equals(stereotype) && !setStereotypeGWTService())
				return;
		} catch (Exception e) {
			errorHandler().showError(TITLE, "Could not set stereotype.", e);
			return;
		}
		// This is reached only after any DAO or GWT service setup succeeded. A cancel or an
		// exception leaves the stereotype and the DAO links unchanged.
		// Dao was set already?
		if (ClassStereotype.DAO.equals(oldStereotype))
			clearStereotypeDAO();
		data.setStereotype(stereotype);
	}

	/**
	 * Clear the Dao stereotype.
	 */
	private void clearStereotypeDAO() {
		// On a DAO class, DAO_TARGET points to its persistent class. Its inverse is a variable
		// owned by that persistent class, so both ends are removed.
		Variable dependency = data.findVariable("DAO_TARGET");
		if (dependency != null) {
			// The inverse is read before the dependency is removed from this class.
			Variable daoRef = dependency.getInverse();
			data.removeVariable(dependency);
			if (daoRef != null) {
				ClassifierData persistentClass = (ClassifierData) daoRef.getClassifier();
				persistentClass.removeVariable(daoRef);
			}
		}
	}

	/**
	 * Set the Dao stereotype
	 * 
	 * @return true if successfull, false if cancelled.
	 */
	private boolean setStereotypeDAO() throws Exception {
		Project project = data.getProject();
		List<Classifier> persistentClasses = project.getClassifiersWithStereotype(ClassStereotype.PERSISTENT);
		if (log.isDebugEnabled())
			log.debug("Persistent classes: " + persistentClasses);
		ArrayList<ClassifierData> possibleTargets = new ArrayList<ClassifierData>();
		for (Classifier c : persistentClasses) {
			ClassifierData cl = (ClassifierData) c;
			// Add to list of possible targets if we also could create the Dao variable, and it is not
			// this new dao class we try to change at the moment
			if (cl != data && cl.canCreateVariable("DAO_CLASS"))
				possibleTargets.add(cl);
		}
		// There must be at least one persistent class other than this one that can still take a
		// DAO_CLASS variable.
		if (possibleTargets.isEmpty()) {
			getDialogs().information(TITLE,
					"A <<DAO>> class needs a <<Persistent>> class, but none are available.");
			return false;
		}

		ClassifierData[] array = possibleTargets.toArray(new ClassifierData[possibleTargets.size()]);
		ClassifierData persistentClassWithoutDAO = (ClassifierData) selectDialog().selectData(TITLE,
				"Select <<Persistent>> class for the <<DAO>>", array);
		// A null result means the selection dialog was cancelled.
		if (persistentClassWithoutDAO == null)
			return false;
		// create the dependency from the Dao class to the persistent, which also sets up the Dao
		// bi-directional relation
		DAOFactory.createDependencyToPersistentClass(data, persistentClassWithoutDAO);
		// Move the Dao to the Persistent dao package.
		PersistentFactory persistentFactory = (PersistentFactory) project.getCodeFactory(ClassStereotype.PERSISTENT);
		// The DAO package name comes from the persistent code factory. The class is moved only
		// when it is not already in that package.
		PackageData daoPackage = project.newPackage(persistentFactory.getDaoPackageName());
		if (daoPackage != data.getPackage())
			data.move(daoPackage);
		return true;
	}

	/**
	 * Set the GWTService stereotype
	 * 
	 * @return true if successfull, false if cancelled.
	 */
	private boolean setStereotypeGWTService() throws Exception {
		Project project = data.getProject();
		GWTServiceFactory factory = (GWTServiceFactory) project.getCodeFactory(ClassStereotype.GWT_SERVICE);
		// The class is moved into the GWT service factory's server package unless it is already
		// there.
		PackageData serverPackage = project.newPackage(factory.getServerPackageName());

		if (serverPackage != data.getPackage())
			data.move(serverPackage);
		return true;
	}

	private SelectData selectDialog() {
		return NamedObjects.getInstance().create(SelectData.class, SelectDesignedData.class);
	}
	
	private Dialogs getDialogs()
	{
		return NamedObjects.getInstance().create(Dialogs.class, UIDialogs.class);
	}

	protected ErrorHandler errorHandler() {
		return NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
	}

}
