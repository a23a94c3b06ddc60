/*
 * Stand-in for GMF's IDiagramEditDomain (org.eclipse.gmf.runtime.diagram.ui). GEF's tools and GMF's
 * action manager, which it would hand out, are not rebuilt, so it has no members.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

public interface IDiagramEditDomain
{
}
