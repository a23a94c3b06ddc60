/*
 * Stand-in for GMF's diagram viewer. GMF's renderer is not rebuilt: the viewer is a plain canvas.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DiagramGraphicalViewer implements IDiagramGraphicalViewer
{
    private Canvas canvas;

    public Control createControl(Composite parent)
    {
        canvas = new Canvas(parent, SWT.NONE);
        canvas.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        return canvas;
    }

    public Control getControl()
    {
        return canvas;
    }
}
