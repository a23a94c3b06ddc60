/*
 * Stand-in for EMF Workspace's AbstractEMFOperation, which needs EMF Transaction (see
 * TransactionalEditingDomain). It runs doExecute directly, with no transaction and no undo history.
 */
package org.eclipse.emf.workspace;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public abstract class AbstractEMFOperation extends AbstractOperation
{
    /**
     * The domain argument is ignored here, unlike EMF Workspace's operation, which keeps it and
     * returns it from getEditingDomain.
     */
    public AbstractEMFOperation(TransactionalEditingDomain domain, String label)
    {
        super(label);
    }

    protected abstract IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        return doExecute(monitor, info);
    }

    @Override
    public boolean canUndo()
    {
        return false;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info)
    {
        return Status.CANCEL_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        return execute(monitor, info);
    }
}
