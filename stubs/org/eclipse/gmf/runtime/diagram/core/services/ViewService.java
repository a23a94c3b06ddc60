/*
 * Stand-in for GMF's ViewService (org.eclipse.gmf.runtime.diagram.core), which no registry serves
 * for Eclipse 4.x. GMF's view providers are not rebuilt: a diagram is made straight from the
 * notation model.
 */
package org.eclipse.gmf.runtime.diagram.core.services;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationFactory;

public class ViewService
{
    /**
     * Returns a new notation diagram of the given kind whose element is the semantic object.
     */
    public static Diagram createDiagram(EObject context, String kind, PreferencesHint preferencesHint)
    {
        Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
        diagram.setType(kind);
        diagram.setElement(context);
        return diagram;
    }
}
