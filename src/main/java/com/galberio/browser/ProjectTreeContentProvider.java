/*
 * Supplies a JFace tree viewer with the design model's hierarchy: projects, their non-imported
 * packages, each package's diagrams and non-imported classifiers, and each classifier's variables
 * and operations. Each parent object gets a GetChildren derived value, cached by parent, that
 * computes its child array and refreshes the viewer when it is evaluated again after its first
 * run. Each child in those lists gets an UpdateElement derived value that recomputes its label
 * text and image and updates that one row. inputChanged moves the open listener, drag support and
 * context menu from the old viewer to the new one, and dispose releases every cached derived
 * value.
 */
package com.galberio.browser;

import com.galberio.core.Classifier;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.DiagramData;
import com.galberio.core.Operation;
import com.galberio.core.Project;
import com.galberio.core.Tag;
import com.galberio.core.TagParameter;
import com.galberio.core.Variable;
import com.galberio.data.Data;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicParent;
import com.galberio.ui.DragSourceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

public class ProjectTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * Kept false, so tags are never added under classifiers, variables or operations.
	 */
	private static boolean SHOW_TAGS = false;
	
	private Viewer viewer;
	private final DataLabelProvider labelProvider;
	/**
	 * One GetChildren per parent object, created on first request by getChildren or hasChildren
	 * and disposed only in dispose.
	 */
	private Map<Object,GetChildren> updateElementChildren = new HashMap<Object,GetChildren>();
	private OpenDiagramAction openAction = new OpenDiagramAction();
	private OpenJavaEditorAction openJavaAction = new OpenJavaEditorAction();
	private IOpenListener openListener;
	private DragSource dragSource;

	
	public ProjectTreeContentProvider() {
		labelProvider = new DataLabelProvider();
		// A single listener instance, so the same object can be removed from the old viewer when
		// the input changes.
		openListener = new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
				openAction.setSelection(selection);
				openJavaAction.setSelection(selection);

				// The diagram action has priority: the Java editor action runs only when the
				// diagram action is disabled for the selection, and at most one runs.
				if (openAction.isEnabled()) {
					openAction.setActivePart(activePart);
					openAction.run();
				} else if (openJavaAction.isEnabled()) {
					openJavaAction.setActivePart(activePart);
					openJavaAction.run();
				}
			}
		};	
	}

	/**
	 * The design file "objectdesign.odx" stands for its whole project: it resolves to the owning
	 * IProject, then to the design Project. Any other input yields an empty array.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof DesignModel) {
			return getChildren(inputElement);
		} else if (inputElement instanceof IProject) {
			Project project = ProjectTreeView.findDesignedProject((IProject) inputElement);
			if (project != null) {
				return getChildren(project);
			}
		} else if (inputElement instanceof IFile) {
			IFile file = (IFile)inputElement;
			if (file.getName().equals("objectdesign.odx")) {
				return getElements(file.getProject());
			}
		} 
		return new Object[0];
	}

	public Object[] getChildren(Object parent) {
		if (parent instanceof IFile) {
			IFile file = (IFile)parent;
			if (!file.getName().equals("objectdesign.odx")) {
				return new Object[0];
			}
			// The file is swapped for its design Project so that the cache is keyed by the model
			// object, not by the file.
			parent = DesignModel.getInstance().getProject(file.getProject());
			// A project with the design switched off has none.
			if (parent == null)
				return new Object[0];
		}
		GetChildren getChildren = updateElementChildren.get(parent);
		if (getChildren == null) {
			// The cast assumes that every parent other than the design file is a model object that
			// can own derived values.
			getChildren = new GetChildren((DynamicParent)parent);
			updateElementChildren.put(parent,getChildren);
		}
		// The array comes from the last evaluation; an empty array is returned if none has been
		// computed.
		return getChildren.getChildren();
	}

	
	public Object getParent(Object element) {
		if (element instanceof Data) {
			// Only model data knows its parent; a workspace file has none.
			return ((Data)element).getSuperior();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof IFile) {
			IFile file = (IFile)element;
			// The design file always shows an expand arrow; its real children are computed lazily
			// by getChildren.
			if (file.getName().equals("objectdesign.odx")) {
				return true;
			}
			return false;
		} else if (element instanceof Project ||
				element instanceof DesignedPackage ||
				element instanceof Classifier) {
			// Only these three kinds can report children here, so variables, operations and tags
			// never show an expand arrow.
			GetChildren getChildren = updateElementChildren.get(element);
			if (getChildren == null) {
				getChildren = new GetChildren((DynamicParent)element);
				updateElementChildren.put(element,getChildren);
			}
			return getChildren.hasChildren();
		}
		return false;
	}
	
	/**
	 * True as soon as the package has any diagram or any classifier that is not imported.
	 */
	private boolean packageHasChildren(DesignedPackage pack) {
		if (pack.getDiagrams().length>0) {
			return true;
		}
		for(Classifier c: pack.getClassifiers()) {
			if (!c.isImported()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean classHasChildren(Classifier c) {
		if (c.getVariables().length>0) {
			return true;
		}
		if (c.getAllMethods().length>0) {
			return true;
		}
		return false;
	}

	public void dispose() {
		// Child computations are released first, then the per-row label updaters, then the label
		// provider they use.
		for(GetChildren getChildren: updateElementChildren.values()) {
			getChildren.dispose();
		}
		updateElementChildren.clear();
		for (UpdateElement updateElement : updateElements.values()) {
			updateElement.dispose();
		}
		updateElements.clear();
		labelProvider.dispose();
	}

	

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The old viewer is cleaned up before the field is replaced, because cleanUpViewer removes
		// the menu listener through this.viewer.
		if (this.viewer instanceof StructuredViewer) {
			StructuredViewer oldViewer = (StructuredViewer)this.viewer;
			cleanUpViewer(oldViewer);
		}
		this.viewer = viewer;
		if(viewer instanceof StructuredViewer) {
			StructuredViewer newViewer = (StructuredViewer) viewer; 
			// A null input leaves the viewer without listeners or drag support.
			if (newInput != null) {
				initViewer(newViewer);
			}
		}
	}

	private void initViewer(StructuredViewer viewer) {
		viewer.addOpenListener(openListener);
		
		// Only one drag source is kept; cleanUpViewer disposes it and sets it to null, so the next
		// viewer gets a new one.
		if (dragSource==null) {
			dragSource = DragSourceHandler.addDragSupport(viewer, LocalSelectionTransfer.getInstance());
		}
		
		// add context menu actions
		MenuAppender.appendActionMethods(viewer);
	}

	private void cleanUpViewer(StructuredViewer oldViewer) {
		oldViewer.removeOpenListener(openListener);
		MenuAppender.removeListener(viewer);
		if (dragSource != null) {
			dragSource.dispose();
			dragSource = null;
		}
	}
	
	/**
	 * Maps each listed child to its label updater; a child keeps its updater across re-evaluations
	 * while it stays listed.
	 */
	private LinkedHashMap<Object, UpdateElement> updateElements = new LinkedHashMap<Object, UpdateElement>();

	
	private class GetChildren extends DerivedValue {
		private final Object parent;
		private Object[] children = null;

		public GetChildren(DynamicParent parent) {
			super(parent,"GetChildren");
			this.parent = parent;
			start();
		}

		@Override
		protected void evaluate() {
			// Children are still null only on the first evaluation, which runs from start() in the
			// constructor, so that run skips the viewer refresh below.
			boolean firstTime = children == null;
			if (parent instanceof DesignModel) {
				DesignModel model = (DesignModel)parent;
				// The project array is stored directly, so projects get no UpdateElement.
				setChildren(model.getProjects());
			} else if (parent instanceof Project) {
				ArrayList<Object> list = new ArrayList<Object>();
				for(DesignedPackage p: ((Project)parent).getPackages()) {
					try {
						// Packages whose imported state cannot be read are logged and left out of
						// the list.
						if (! p.isImported()) {
							list.add(p);
						}
					} catch (JavaModelException e) {
						valueLog.warn("Could not check package "+p,e);
					}
				}
				setChildren(list);
			} else if (parent instanceof DesignedPackage) {
				DesignedPackage pack = (DesignedPackage)parent;
				ArrayList<Object> list = new ArrayList<Object>();
				DiagramData[] diagrams = pack.getDiagrams();
				list.addAll(Arrays.asList(diagrams));
				for(Classifier c: pack.getClassifiers()) {
					if (!c.isImported()) {
						list.add(c);
					}
				}
				setChildren(list);
			} else if (parent instanceof Classifier) {
				Classifier cl = (Classifier)parent;
				ArrayList<Object> list = new ArrayList<Object>();
				for(Variable var: cl.getVariables()) {
					Variable.RelationType relationType = var.getRelationType();
					// Dependency and inverse dependency variables are hidden; every other variable
					// is listed before every operation.
					if (relationType!=Variable.RelationType.Dependency && relationType!=Variable.RelationType.InverseDependency) {
						list.add(var);
					}
				}
				for(Operation op: cl.getAllMethods()) {
					list.add(op);
				}
				if (SHOW_TAGS) {
					for (Tag tag : cl.getTags()) {
						list.add(tag);
					}
				}
				setChildren(list);
			} else if (parent instanceof Variable) {
				Variable var = (Variable)parent;
				if (SHOW_TAGS) {
					ArrayList<Object> list = new ArrayList<Object>();
					for (Tag tag : var.getTags()) {
						list.add(tag);
					}
					setChildren(list);
				}
			} else if (parent instanceof Operation) {
				Operation op = (Operation)parent;
				if (SHOW_TAGS) {
					ArrayList<Object> list = new ArrayList<Object>();
					for (Tag tag : op.getTags()) {
						list.add(tag);
					}
					setChildren(list);
				}
			} else if (parent instanceof Tag) {
				Tag tag = (Tag)parent;
				ArrayList<Object> list = new ArrayList<Object>();
				for (TagParameter param: tag.getParameters()) {
					list.add(param);
				}
				setChildren(list);				
			}
			
			if (! firstTime) {
				// On the UI thread the refresh runs at once; otherwise it is posted to the
				// control's display, and skipped if there is no control.
				if (Display.getCurrent() != null) {
					viewer.refresh();
				} else {
					if (viewer.getControl() != null && viewer.getControl().getDisplay() != null) { 
						viewer.getControl().getDisplay().asyncExec(new Runnable() {
							public void run() {	
								viewer.refresh();
							}
						});
					}
				}
			}
		}
		private void setChildren(Object[] array) {
			children = array;
		}

		/**
		 * Reconciles the row updaters with the new list. Example: with old children [a, b] and new
		 * [b, c], b keeps its updater, c gets a new one, and a's updater is disposed and removed
		 * from the map.
		 */
		private void setChildren(List<?> list) {
			LinkedHashSet<UpdateElement> oldUpdateElements = new LinkedHashSet<UpdateElement>();
			if (children != null) {
				for (Object old : children) {
					UpdateElement oldUpdate = updateElements.get(old);
					if (oldUpdate != null) {
						oldUpdateElements.add(oldUpdate);
					}
				}
			}
			children = list.toArray();
			for (Object child : children) {
				// get returns null for a child without an updater, and removing null from the set
				// returns false, so a new updater is created.
				if (!oldUpdateElements.remove(updateElements.get(child))) {
					UpdateElement updateElement = new UpdateElement(getParent(),child);
					updateElements.put(child, updateElement);
				}
			}
			for (UpdateElement oldUpdate : oldUpdateElements) {
				oldUpdate.dispose();
				updateElements.remove(oldUpdate.element);
			}
		}

		public boolean hasChildren() {
			if (children==null || children.length==0) {
				return false;
			}
			return true;
		}

		public Object[] getChildren() {
			return children != null? children: new Object[0];
		}

	}

	private class UpdateElement extends DerivedValue {
		private final Object element;
		/**
		 * Set only after start() returns, so an evaluation run from within the constructor just
		 * computes the label and skips the row update.
		 */
		private boolean started = false;
		

		public UpdateElement(DynamicParent parent, Object element) {
			super(parent,"GetChildren");
			this.element = element;
			start();
			started = true;
		}

		@Override
		protected void evaluate() {
			// The results are discarded; the calls are made so that changes to the data they read
			// trigger a new evaluation of this value.
			labelProvider.getText(element);
			labelProvider.getImage(element);
			if (started && viewer instanceof StructuredViewer) {
				// Off the UI thread the row update is posted to the viewer's display.
				Runnable update = new Runnable() {
					public void run() {
						((StructuredViewer)viewer).update(element, null);
					}
				};
				if (Display.getCurrent() != null) {
					update.run();
				} else {
					viewer.getControl().getDisplay().asyncExec(update);
				}
			}
		}
	}
	



}
