/*
 * Prints the current diagram on one page. It opens a print dialog on the given shell, then starts
 * a job titled with the diagram name and paints the diagram's SWT canvas into a GC on the chosen
 * printer. setDiagram and setShell must be called before run; the asserts check this only when
 * assertions are enabled.
 */
package com.galberio.ui;

import com.galberio.graphics.Diagram;
import com.galberio.graphics.swt.SwtDiagramCanvas;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * This action will print the diagram to a printer.
 */
public class PrintDiagramAction extends Action {
    private Diagram diagram;
    private Shell shell;

    public PrintDiagramAction() {
        super("Print");
        setEnabled(true);
    }

    public void setDiagram(Diagram diagram) {
        this.diagram = diagram;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    public void run() {
        assert diagram != null : "diagram not set";
        assert shell != null : "shell not set";
        System.out.println("PrintDiagramAction.run()");

        PrintDialog dialog = new PrintDialog(shell);
        PrinterData printerData = dialog.open();
        // A cancelled dialog returns null, and nothing is printed.
        if (printerData == null)
            return;

        Printer printer = new Printer(printerData);
        String title = "HiberObjects - " + diagram.getName();
        printer.startJob(title);
        printer.startPage();
        assert !printer.isDisposed() : "printer is disposed";
        GC gc = new GC(printer);
        assert !gc.isDisposed() : "gc is disposed";

        // The diagram's view must be a SwtDiagramCanvas, which is painted unscaled.
        SwtDiagramCanvas canvas = (SwtDiagramCanvas) diagram.getView();
        canvas.paint(gc);
        printer.endPage();
        printer.endJob();
        // The GC is disposed after the job ends, and the printer after the GC.
        gc.dispose();
        printer.dispose();
    }
}
