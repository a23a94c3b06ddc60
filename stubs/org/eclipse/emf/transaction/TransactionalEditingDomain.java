/*
 * Stand-in for EMF Transaction's TransactionalEditingDomain, which needs EMF Validation 1.1 and
 * cannot resolve beside Eclipse 4.x. A plain holder of a resource set and its command stack; it
 * keeps no transactions.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class TransactionalEditingDomain
{
    private final ResourceSet resourceSet;
    private final CommandStack commandStack;

    public TransactionalEditingDomain(ResourceSet resourceSet, CommandStack commandStack)
    {
        this.resourceSet = resourceSet;
        this.commandStack = commandStack;
    }

    public ResourceSet getResourceSet()
    {
        return resourceSet;
    }

    public CommandStack getCommandStack()
    {
        return commandStack;
    }
}
