package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class PluginLoadsTest {

    @Test
    public void bundleResolvesInTheWorkbench() {
        Bundle bundle = Platform.getBundle("com.objectgeneration.designer");
        assertNotNull(bundle);
        assertTrue((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
    }
}
