/*
 * Stand-in for GMF's DiagramEditPart (org.eclipse.gmf.runtime.diagram.ui), the root edit part of a
 * diagram. GEF's edit parts are not rebuilt, and nothing here calls one of its members.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

public class DiagramEditPart
{
}
