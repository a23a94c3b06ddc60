package com.dalrono.schematic.editors;

import com.dalrono.diagram.editor.DiagramEditor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Manages the installation/deinstallation of global actions for multi-page editors.
 * Responsible for the redirection of global actions to the active editor.
 * Multi-page contributor replaces the contributors for the individual editors in the multi-page editor.
 */
public class SchematicEditorContributor extends MultiPageEditorActionBarContributor
{
	/**
	 * The active editor part.
	 */
    private IEditorPart activeEditorPart;
    /**
     * Global action IDs that are re-targeted to the newly active page on every page switch.
     */
    private List<String> globalActionIDs = Arrays.asList(ActionFactory.UNDO.getId(),
                                                         ActionFactory.REDO.getId(),
                                                         ActionFactory.DELETE.getId(),
                                                         ActionFactory.SELECT_ALL.getId(),
                                                         ActionFactory.FIND.getId(),
                                                         ActionFactory.PRINT.getId());
    private IEditorPart hostEditorPart;

    /**
     * Creates a multi-page contributor.
     */
    public SchematicEditorContributor()
    {
        super();
    }

    public void setActiveEditor(IEditorPart part)
    {
        // Records the enclosing editor. GMF global handlers are installed in setActivePage only
        // once this is set.
        hostEditorPart = part;
        super.setActiveEditor(part);
    }

    /**
     * Looks up the action with the given ID in the given nested editor.
     */
    protected IAction getAction(IEditorPart part, String actionID)
    {
        // Text editors expose their actions directly, while other editors expose them through an
        // ActionRegistry adapter. Returns null when neither applies.
        if (part instanceof ITextEditor)
        {
            return ((ITextEditor)part).getAction(actionID);
        }
        ActionRegistry registry = part.getAdapter(ActionRegistry.class);
        if( registry != null )
        {

            return registry.getAction(actionID);
        }
        else
        {
            return null;
        }
    }

    /*
     * This method observes the active editor changing and installs any actions
     * that should be shared between the editors.
     * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#setActivePage(IEditorPart)
     */
    public void setActivePage(IEditorPart part)
    {
        // Selecting the same page again returns early and leaves the installed handlers untouched.
        if( part == activeEditorPart )
		{
			return;
		}

        activeEditorPart = part;

        IActionBars actionBars = getActionBars();
        if ( actionBars != null )
        {
            // Handlers of the page shown before go first, so none of them acts on a hidden page.
            actionBars.clearGlobalActionHandlers();
            if( part instanceof DiagramEditor && hostEditorPart != null)
            {
                // GMF handlers are installed first, so handlers set in the loop below override
                // them for the same IDs.
                GlobalActionManager.getInstance().setGlobalActionHandlers(actionBars, part);
            }

            for (String actionID : globalActionIDs)
            {
                IAction action = getAction(part, actionID);
                if (action != null)
                {
                   // Refreshes enablement before registering, so menus show the current state
                   // immediately.
                   if (action instanceof UpdateAction)
                   {
                       ((UpdateAction)action).update();
                   }
                   else if (action instanceof GlobalAction)
                   {
                       ((GlobalAction)action).refresh();
                   }
                    actionBars.setGlobalActionHandler(actionID, action);
                }
            }
            // Pushes the new handlers to the menus and forces the toolbar to redraw.
            actionBars.updateActionBars();
            actionBars.getToolBarManager().markDirty();
        }
    }
}
