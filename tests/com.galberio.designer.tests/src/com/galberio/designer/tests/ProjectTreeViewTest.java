package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.galberio.browser.ProjectTreeView;

public class ProjectTreeViewTest {

    @Test
    public void projectTreeViewOpensInTheWorkbench() throws Exception {
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ProjectTreeView.ID);
        assertTrue(view instanceof ProjectTreeView);
    }
}
