/*
 * Stand-in for GEF's ActionRegistry (org.eclipse.gef.ui.actions), which no registry serves for
 * Eclipse 4.x. Only the members the schematic plug-in calls.
 */
package org.eclipse.gef.ui.actions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public class ActionRegistry
{
    private final Map<Object, IAction> actions = new HashMap<Object, IAction>();

    /**
     * Registers the action under its id.
     */
    public void registerAction(IAction action)
    {
        actions.put(action.getId(), action);
    }

    public IAction getAction(Object key)
    {
        return actions.get(key);
    }
}
