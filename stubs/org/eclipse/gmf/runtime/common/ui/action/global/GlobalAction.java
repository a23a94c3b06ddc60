/*
 * Stand-in for GMF's GlobalAction (org.eclipse.gmf.runtime.common.ui.action), which no registry
 * serves for Eclipse 4.x. GMF's global action handler services, which would carry out the action
 * on the selection, are not rebuilt.
 */
package org.eclipse.gmf.runtime.common.ui.action.global;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPart;

public class GlobalAction extends Action
{
    private final IWorkbenchPart workbenchPart;

    public GlobalAction(IWorkbenchPart workbenchPart, String actionId)
    {
        this.workbenchPart = workbenchPart;
        setId(actionId);
    }

    /**
     * Enabled only while the part has something selected.
     */
    public void refresh()
    {
        ISelectionProvider provider = workbenchPart.getSite().getSelectionProvider();
        setEnabled(provider != null && provider.getSelection() != null && !provider.getSelection().isEmpty());
    }
}
