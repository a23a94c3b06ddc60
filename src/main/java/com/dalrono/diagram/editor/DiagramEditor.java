/*
 * Loads the notation Diagram from the resource at a URIEditorInput's URI into a fresh GMF
 * transactional editing domain, whose command stack is the one record of edits. init must run
 * first: it sets the diagram, the edit part and the Undo/Redo actions, and hooks a listener so
 * each stack change refreshes those actions and fires a dirty notification. isDirty, doSave and
 * doSaveAs all work from that stack, and doSave marks its save point. The action registry is
 * handed out through getAdapter, and the viewer, edit domain and diagram through the getters.
 */
package com.dalrono.diagram.editor;

import com.dalrono.diagram.util.DiagramEditorUtil;
import com.dalrono.schematic.SchematicPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditDomain;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * The diagram page of the schematic editor. It reads the notation Diagram of a .sch file and shows
 * it in the diagram viewer.
 */
public class DiagramEditor extends EditorPart implements IDiagramWorkbenchPart
{
    /**
     * Created per editor in init; its resource set holds the loaded .sch resource and its command
     * stack drives undo, redo and the dirty state.
     */
    private TransactionalEditingDomain editingDomain;
    private Diagram diagram;
    private DiagramEditPart diagramEditPart;
    /**
     * Exists from construction but gets its control only in createPartControl, so setFocus depends
     * on that having run first.
     */
    private final DiagramGraphicalViewer viewer = new DiagramGraphicalViewer();
    // GMF's edit domain hands out tools and the action manager, which this editor does not have.
    private final IDiagramEditDomain editDomain = new IDiagramEditDomain() {};
    private final ActionRegistry actionRegistry = new ActionRegistry();

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // Only a URIEditorInput carries the EMF URI read below; any other input is refused before
        // the site or input is set.
        if (!(input instanceof URIEditorInput))
        {
            throw new PartInitException("Invalid Input: Must be URIEditorInput");
        }
        setSite(site);
        setInputWithNotify(input);
        setPartName(input.getName());
        editingDomain = GMFEditingDomainFactory.getInstance().createEditingDomain();
        URI uri = ((URIEditorInput) input).getURI();
        try
        {
            // Passing true loads the resource on demand; EMF reports a failed load as a runtime
            // exception, which the catch below turns into a PartInitException carrying the cause.
            Resource resource = editingDomain.getResourceSet().getResource(uri, true);
            for (EObject content : resource.getContents())
            {
                // The first Diagram among the resource's root objects is taken; later ones are
                // ignored and other root objects are skipped.
                if (content instanceof Diagram)
                {
                    diagram = (Diagram) content;
                    break;
                }
            }
        }
        catch (RuntimeException e)
        {
            throw new PartInitException(new Status(IStatus.ERROR, SchematicPlugin.PLUGIN_ID, e.getMessage(), e));
        }
        if (diagram == null)
        {
            throw new PartInitException("No diagram in " + uri);
        }
        diagramEditPart = new DiagramEditPart();
        // Both actions are registered before the listener below, which looks them up by id and
        // casts them to UpdateAction, a cast that holds because CommandStackAction implements it.
        actionRegistry.registerAction(new CommandStackAction(ActionFactory.UNDO, "&Undo"));
        actionRegistry.registerAction(new CommandStackAction(ActionFactory.REDO, "&Redo"));
        // Each change to the stack, such as an execute, undo or redo, re-evaluates both actions'
        // enablement and makes the workbench ask isDirty again.
        editingDomain.getCommandStack().addCommandStackListener(event ->
        {
            ((UpdateAction) actionRegistry.getAction(ActionFactory.UNDO.getId())).update();
            ((UpdateAction) actionRegistry.getAction(ActionFactory.REDO.getId())).update();
            firePropertyChange(PROP_DIRTY);
        });
    }

    @Override
    public void createPartControl(Composite parent)
    {
        viewer.createControl(parent);
    }

    @Override
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    @Override
    public boolean isDirty()
    {
        // True when the stack has moved since the last saveIsDone; a fresh stack with no commands
        // is not dirty.
        return ((BasicCommandStack) editingDomain.getCommandStack()).isSaveNeeded();
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        try
        {
            // Saves the diagram's own resource, so after doSaveAs changes its URI the same call
            // writes the new file.
            diagram.eResource().save(DiagramEditorUtil.getSaveOptions());
            ((BasicCommandStack) editingDomain.getCommandStack()).saveIsDone();
            firePropertyChange(PROP_DIRTY);
        }
        catch (IOException e)
        {
            // On failure the save point stays where it was, so the editor remains dirty; the error
            // is logged and shown.
            IStatus status = new Status(IStatus.ERROR, SchematicPlugin.PLUGIN_ID, e.getMessage(), e);
            SchematicPlugin.getDefault().getLog().log(status);
            ErrorDialog.openError(getSite().getShell(), "Save Problems", null, status);
        }
    }

    /**
     * Asks for a new .sch path, saves the diagram there and takes that file as the input.
     */
    @Override
    public void doSaveAs()
    {
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.sch"}); //$NON-NLS-1$
        URI current = ((URIEditorInput) getEditorInput()).getURI();
        dialog.setFilterPath(current.trimSegments(1).toFileString());
        dialog.setFileName(current.lastSegment());
        String path = dialog.open();
        // A null path means the dialog was cancelled, and the URI, input and part name are left
        // unchanged.
        if (path == null)
        {
            return;
        }
        URI uri = URI.createFileURI(path);
        // The resource URI changes before doSave so the save writes the new file; the old file is
        // left as it was.
        diagram.eResource().setURI(uri);
        setInputWithNotify(new URIEditorInput(uri));
        setPartName(getEditorInput().getName());
        doSave(null);
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> type)
    {
        // A new properties page is made on each request, while the action registry is the one
        // shared instance.
        if (type == IPropertySheetPage.class)
        {
            return type.cast(new PropertiesBrowserPage());
        }
        if (type == ActionRegistry.class)
        {
            return type.cast(actionRegistry);
        }
        return super.getAdapter(type);
    }

    public Diagram getDiagram()
    {
        return diagram;
    }

    public DiagramEditPart getDiagramEditPart()
    {
        return diagramEditPart;
    }

    public IDiagramGraphicalViewer getDiagramGraphicalViewer()
    {
        return viewer;
    }

    public IDiagramEditDomain getDiagramEditDomain()
    {
        return editDomain;
    }

    /**
     * Undo or redo on the diagram's command stack, enabled while the stack can do it.
     */
    private class CommandStackAction extends Action implements UpdateAction
    {
        private final boolean undo;

        CommandStackAction(ActionFactory factory, String text)
        {
            super(text);
            setId(factory.getId());
            undo = factory == ActionFactory.UNDO;
            // Sets the first enablement from the stack's current state; on a new editor nothing
            // can be undone or redone, so both start disabled.
            update();
        }

        public void update()
        {
            CommandStack stack = editingDomain.getCommandStack();
            setEnabled(undo ? stack.canUndo() : stack.canRedo());
        }

        @Override
        public void run()
        {
            if (undo)
            {
                editingDomain.getCommandStack().undo();
            }
            else
            {
                editingDomain.getCommandStack().redo();
            }
        }
    }
}
