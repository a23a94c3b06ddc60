package com.dalrono.diagram.editor;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Records where the user last pressed the mouse on the diagram, for placing new elements there.
 */
public class LastClickPositionProvider extends MouseAdapter
{
    private DiagramEditor diagramEditor;
    private Control control;
    private Point lastClickPosition;

    public LastClickPositionProvider(DiagramEditor diagramEditor)
    {
        this.diagramEditor = diagramEditor;
    }

    /**
     * Starts recording presses on the diagram viewer's control, which the given part shows.
     */
    public void attachToService(IWorkbenchPart part)
    {
        control = diagramEditor.getDiagramGraphicalViewer().getControl();
        if (control != null)
        {
            control.addMouseListener(this);
        }
    }

    public void detachFromService()
    {
        if (control != null && !control.isDisposed())
        {
            control.removeMouseListener(this);
        }
        control = null;
    }

    public void dispose()
    {
        diagramEditor = null;
        lastClickPosition = null;
    }

    @Override
    public void mouseDown(MouseEvent e)
    {
        lastClickPosition = new Point(e.x, e.y);
    }

    public Point getLastClickPosition()
    {
        return lastClickPosition;
    }
}
