/*
 * Stand-in for GEF's UpdateAction (org.eclipse.gef.ui.actions): an action that recomputes its state.
 */
package org.eclipse.gef.ui.actions;

public interface UpdateAction
{
    void update();
}
