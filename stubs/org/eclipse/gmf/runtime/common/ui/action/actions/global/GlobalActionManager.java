/*
 * Stand-in for GMF's GlobalActionManager (org.eclipse.gmf.runtime.common.ui.action). It installs one
 * plain GlobalAction per standard global action it covers; GMF's services are not rebuilt.
 */
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class GlobalActionManager
{
    private static final GlobalActionManager INSTANCE = new GlobalActionManager();

    private static final ActionFactory[] GLOBAL_ACTIONS = {ActionFactory.UNDO, ActionFactory.REDO,
        ActionFactory.DELETE, ActionFactory.SELECT_ALL, ActionFactory.FIND, ActionFactory.PRINT};

    public static GlobalActionManager getInstance()
    {
        return INSTANCE;
    }

    public void setGlobalActionHandlers(IActionBars actionBars, IWorkbenchPart part)
    {
        for (ActionFactory factory : GLOBAL_ACTIONS)
        {
            GlobalAction action = new GlobalAction(part, factory.getId());
            action.refresh();
            actionBars.setGlobalActionHandler(factory.getId(), action);
        }
    }
}
