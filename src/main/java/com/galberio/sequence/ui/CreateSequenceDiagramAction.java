/*
 * Creates a new sequence diagram in a package chosen in the workbench and opens it in the sequence
 * editor. The workbench reports the part and the selection through setActivePart and
 * selectionChanged, and these are stored as the target. run then resolves a PackageData, taking it
 * from the Java package fragment when no design package was selected directly. It proposes a
 * default name, lets the user confirm or change it, adds the diagram to the package and opens an
 * editor on it. Any exception along that path is shown in an error dialog instead of propagating.
 */
package com.galberio.sequence.ui;

import com.galberio.actions.ErrorHandler;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.ui.InputText;
import com.galberio.ui.InputTextDialog;
import com.galberio.util.NamedObjects;

import java.util.Iterator;

import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class CreateSequenceDiagramAction implements IObjectActionDelegate {

    public static final String TITLE = "New Sequence Diagram";

    private IWorkbenchPart activePart;
    private IPackageFragment packageFragment;
    /**
     * Set when the selection holds a PackageData directly; otherwise run derives it from
     * packageFragment and stores the result here.
     */
    private PackageData designedPackage;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        activePart = targetPart;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Both fields are cleared first so a target from an earlier selection is never reused.
        // When several matching elements are selected, the last one of each kind wins.
        this.packageFragment = null;
        this.designedPackage = null;

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            for (Iterator<?> i = sel.iterator(); i.hasNext();) {
                Object element = i.next();
                if (element instanceof IPackageFragment) {
                    packageFragment = (IPackageFragment) element;
                } else if (element instanceof PackageData) {
                    designedPackage = (PackageData) element;
                }
            }
        }
    }

    public void run(IAction action) {
        try {
            // If neither kind was selected, packageFragment is also null, so getPackage throws a
            // NullPointerException and the catch below reports it. A derived package stays in the
            // field for later runs until the selection changes.
            if (designedPackage == null)
                designedPackage=getPackage(packageFragment);

            String diagramName = designedPackage.newDiagramName("SequenceDiagram");
            // A null name ends the action without creating or adding anything.
            diagramName = inputHandler().input(TITLE, "Enter diagram name:", diagramName);
            if (diagramName == null)
                return;

            createDiagram(designedPackage, diagramName, activePart);
        } catch (Exception e) {
            ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError(TITLE, "Could not create diagram", e);
        }
    }

    private InputText inputHandler() {
        return NamedObjects.getInstance().create(InputText.class, InputTextDialog.class);
    }

    /**
     * The diagram joins the package before the editor opens, so the editor input refers to a
     * diagram that already belongs to a package. run ignores the returned diagram.
     */
    private static SequenceDiagram createDiagram(DesignedPackage pack, String diagramName, IWorkbenchPart targetPart) throws Exception {
        SequenceDiagram diagram = new SequenceDiagram(diagramName);
        pack.addDiagram(diagram);

        ProgressHandler.setTaskName("Opening diagram");
        IWorkbenchPage page = targetPart.getSite().getPage();
        SequenceEditorInput editorInput = new SequenceEditorInput(diagram);
        // The true argument activates the editor once it opens.
        page.openEditor(editorInput, SequenceEditor.EDITOR_ID, true);
        return diagram;
    }

    /**
     * Maps a Java package fragment to its design-model package. It looks up the model project for
     * the fragment's Java project and asks that project to create the package entry. When
     * assertions are enabled, it also checks that the entry resolves back to the same fragment.
     */
    public static PackageData getPackage(IPackageFragment javaPackage) throws JavaModelException {
        Project project = DesignModel.getInstance().getProject(javaPackage.getJavaProject());
        PackageData pack = project.createPackage(javaPackage);
        assert javaPackage.equals(pack.findJavaPackage(project)) : "Could not find package " + javaPackage.getElementName() + ".";
        return pack;
    }
}
