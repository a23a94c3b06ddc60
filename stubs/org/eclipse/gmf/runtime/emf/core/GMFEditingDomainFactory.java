/*
 * Stand-in for GMF's GMFEditingDomainFactory (org.eclipse.gmf.runtime.emf.core), which no registry
 * serves for Eclipse 4.x. Only the members the schematic plug-in calls.
 */
package org.eclipse.gmf.runtime.emf.core;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class GMFEditingDomainFactory
{
    private static final GMFEditingDomainFactory INSTANCE = new GMFEditingDomainFactory();

    public static GMFEditingDomainFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Makes a domain over a fresh resource set, whose changes are recorded on a basic command stack.
     */
    public TransactionalEditingDomain createEditingDomain()
    {
        return new TransactionalEditingDomain(new ResourceSetImpl(), new BasicCommandStack());
    }
}
