/*
 * Stand-in for GMF's IDiagramGraphicalViewer (org.eclipse.gmf.runtime.diagram.ui). Only the control
 * that the editor shows.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.swt.widgets.Control;

public interface IDiagramGraphicalViewer
{
    Control getControl();
}
