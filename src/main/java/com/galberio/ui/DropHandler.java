package com.galberio.ui;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * Accepts a LocalSelectionTransfer drop only when the receiver accepts every selected element.
 */
public class DropHandler extends DropTargetAdapter {
    private static final Logger log = Logger.getLogger(DropHandler.class);
    private final DropReceiver dropReceiver;

    public DropHandler(DropReceiver receiver) {
        this.dropReceiver = receiver;
    }
    @SuppressWarnings("unchecked")
    public void dragEnter(DropTargetEvent event) {
        List elements = droppedObjects(event);
        log.debug("dragEnter: "+(elements!=null ? ""+elements.size():"null")+" elements"); //$NON-NLS-1$ //$NON-NLS-2$

        // A link is offered for exactly one element, or for several if the receiver accepts
        // multiple; several elements that it does not accept may not be dropped. Otherwise the
        // detail SWT set is left unchanged.
        if (elements!=null && (elements.size()==1 ||
                 (elements.size()>1 && dropReceiver.canReceiveMultipleElements()) ) )
        {
            event.detail = DND.DROP_LINK;
        }
        else if (elements!=null && elements.size()>1) event.detail = DND.DROP_NONE;
    }
    @SuppressWarnings("unchecked")
    public void drop(DropTargetEvent event) {
        List elements = droppedObjects(event);
        log.debug("drop: "+(elements!=null ? ""+elements.size():"null")+" elements"); //$NON-NLS-1$ //$NON-NLS-2$
        // A null list means the data type or an element was refused. Several elements are
        // refused unless the receiver accepts multiple.
        if (elements==null || elements.size()==0 ||
                (elements.size()>1 && !dropReceiver.canReceiveMultipleElements())) {
            event.detail = DND.DROP_NONE;
        }
        else try {
            dropReceiver.receiveDroppedElements(event, elements);
        }
        catch (Exception e) {
            log.error("Could not drop selection", e); //$NON-NLS-1$
            event.detail = DND.DROP_NONE;
        }
    }
    @SuppressWarnings("unchecked")
    private  List droppedObjects(DropTargetEvent event) {
        LocalSelectionTransfer transfer = LocalSelectionTransfer.getInstance();
        if (transfer.isSupportedType(event.currentDataType)) {
            ISelection sel = transfer.getSelection();
            return selectedInstances(sel);
        }
        return null;
    }
    @SuppressWarnings("unchecked")
    private <T> List<T> selectedInstances(ISelection sel) {
        // A non-structured selection yields null; an empty structured selection yields an empty
        // list.
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection)sel;
            Object[] selectedElements = selection.toArray();
            List<T> list = new ArrayList<T>();
            for (Object element : selectedElements) {
                // One refused element rejects the whole selection.
                if (!dropReceiver.canReceive(element)) {
                    return null;
                }
                else {
                    list.add((T) element);
                }
            }
            return list;
        }
        return null;
    }
}
