/*
 * Stand-in for GMF's IDiagramWorkbenchPart (org.eclipse.gmf.runtime.diagram.ui), which no registry
 * serves for Eclipse 4.x. Only the members the schematic plug-in calls.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IWorkbenchPart;

public interface IDiagramWorkbenchPart extends IWorkbenchPart
{
    Diagram getDiagram();

    DiagramEditPart getDiagramEditPart();

    IDiagramGraphicalViewer getDiagramGraphicalViewer();

    IDiagramEditDomain getDiagramEditDomain();
}
