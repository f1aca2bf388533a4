/*
 * A dialog that collects a test name plus an initial and a result object diagram for a new unit
 * test in one package. Each diagram is either picked from the package's statement diagrams with a
 * "..." button or typed as a name. The OK button stays disabled until all three fields hold text.
 * okPressed copies the texts, and callers then read the results through the getters, which create
 * a diagram for any name that was typed rather than picked.
 */
package com.galberio.classesui;

import com.galberio.core.DiagramData;
import com.galberio.core.PackageData;
import com.galberio.core.statements.StatementBlock;
import com.galberio.core.statements.ui.StatementDiagram;
import com.galberio.objects.ObjectDiagram;
import com.galberio.ui.SelectData;
import com.galberio.ui.SelectDesignedData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class CreateTestDialog extends Dialog implements ICreateTestDialog {
	private SelectData select = new SelectDesignedData();
	private PackageData pack;

	private String name;
	private String init;
	private String result;
	private StatementDiagram initState;
	private StatementDiagram resultState;
	private Text nameField;
	private Text initField;
	private Text resultField;

	public CreateTestDialog(Shell parentShell, PackageData pack) {
		super(parentShell);
		this.pack=pack;
	}
	
@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("New Test");
	}
	
	public String getTestName() {
		return name;
	}

	/**
	 * Returns the diagram picked with the button if there is one; otherwise the first call creates
	 * a new empty diagram named after the initial-objects text, and later calls return that same
	 * diagram.
	 */
	public StatementDiagram getInitialState() {
		if (initState==null)
			initState=createDiagram(init);
		return initState;
	}

	public StatementDiagram getResultState() {
		if (resultState==null)
			resultState=createDiagram(result);
		return resultState;
	}

	/**
	 * Builds an ObjectDiagram with an empty StatementBlock and registers it in the package, so it
	 * appears among the package's diagrams afterwards.
	 */
	private StatementDiagram createDiagram(String name) {
		StatementDiagram diagram = new ObjectDiagram(name, new StatementBlock(), false);
		pack.addDiagram(diagram);
		return diagram;
	}

	/**
	 * Runs on every edit of any of the three fields, so OK is enabled only while none of them is
	 * empty.
	 */
	private void update() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(!(isEmpty(nameField) || isEmpty(initField) || isEmpty(resultField)));
	}

	protected boolean isEmpty(Text field) {
		String text = field.getText();
		if (text==null || text.length()==0) {
			return true;
		}
		return false;
	}

	protected Control createDialogArea(Composite parent) {
		// Collected once when the dialog area is built, so both selection buttons offer the same
		// snapshot of the package's statement diagrams.
		final StatementDiagram[] statementDiagrams=getStatementDiagrams();

		Composite composite= (Composite) super.createDialogArea(parent);
		GridLayout layout= new GridLayout();
		// Each row is a label, a text field and a "..." button; the name field spans two columns
		// because it has no button.
		layout.numColumns= 3;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
		
		nameField= createText(composite, "Test name", 2);
		
		initField= createText(composite, "Initial objects", 1);
		createSetButton(composite, initField, new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				initState= (StatementDiagram) select.selectData("New Test", "Select initial objects", statementDiagrams);
				// A null selection clears the field, which disables OK again through the field's
				// modify listener.
				initField.setText(initState!=null? initState.getName() : "");
			}
		});
		
		resultField= createText(composite, "Result objects", 1);
		createSetButton(composite, initField, new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				resultState= (StatementDiagram) select.selectData("New Test", "Select result objects", statementDiagrams);
				resultField.setText(resultState!=null? resultState.getName() : "");
			}
		});
		
		return composite;
	}

	private StatementDiagram[] getStatementDiagrams() {
		List<StatementDiagram> list = new ArrayList<StatementDiagram>();
		for (DiagramData diagram : pack.getDiagrams())
			if (diagram instanceof StatementDiagram)
				list.add((StatementDiagram)diagram);
		return list.toArray(new StatementDiagram[list.size()]);
	}

	protected Text createText(Composite parent, String label, int horizontalSpan) {
		Label textLabel= new Label(parent, SWT.LEFT);
		textLabel.setText(label);
		Text field= new Text(parent, SWT.BORDER | SWT.LEFT);
		field.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, horizontalSpan, 1));
		field.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
	            update();
			}
		});
		return field;
	}

	private Button createSetButton(Composite parent, Text field, SelectionListener selectionListener) {
		Button button= new Button(parent, SWT.CENTER);
		button.setText("...");
		button.addSelectionListener(selectionListener);
		return button;
	}

	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// The OK button only exists once super.createButtonBar has run, so the first enablement
		// check has to come after it; with empty fields OK starts disabled.
		update();
		return control;
	}

	public void okPressed() {
		// The texts are copied before super.okPressed closes the dialog and disposes the fields.
		name=nameField.getText();
		init=initField.getText();
		result=resultField.getText();
		super.okPressed();
	}
}
