package com.galberio.ui;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles how an object is dropped into the diagram..
 *
 */
public abstract class DropReceiver {
    private static final Logger log = Logger.getLogger(DropReceiver.class);

    /**
     * Determines if an object can be dropped onto the diagram.
     *
     * @param object Object to drop
     * @return True if it is ok to drop it.
     */
    public abstract boolean canReceive(Object object);

    /**
     * Check if it possible to drop more than one elements at a time.
     *
     * @return True if it is possible to drop severla elements at a time.
     */
    public abstract boolean canReceiveMultipleElements();
    /**
     * Receive the elements that have been dropped into the diagram.
     * @param event Event.
     * @param elements Any selected objects dropped into the diagram.
     */
    public abstract void receiveDroppedElements(DropTargetEvent event, List elements) throws Exception;

    /**
     * Get the location of the drop into a (parent) display control.
     * Subtracts the locations of the control and all its parents.
     *
     * @param event Event that occured during drop.
     * @param control Control which the drop occured on.
     * @return Distances from x=0 and y=0 of control.
     */
    public Point getDiagramLocation(DropTargetEvent event, Control control) {
        // Example: a drop at (300,200) on a control at (10,20), inside a composite at (5,5),
        // inside a shell at (100,50). Subtracting all three gives (185,125). Subtracting the
        // composite again gives (180,120).
        Point point = new Point(event.x, event.y);
        Control c = control;
        Point lastComponent = null;
        while (c != null) {
            Point p = c.getLocation();
            log.debug(c.getClass().getName()+" location="+p); //$NON-NLS-1$
            point.x -= p.x;
            point.y -= p.y;
            // What is the drop relative to?
            if (!(c instanceof Shell)) lastComponent = p;
            c= c.getParent();
        }
        // Relative location of diagram!
        if (lastComponent!=null) {
            point.x -= lastComponent.x;
            point.y -= lastComponent.y;
        }
        return point;
    }

}
