package com.dalrono.diagram.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The schematic element model, built in code. It holds the EClass Circuit, the root of every
 * schematic, and its factory creates Circuit instances.
 */
public class ElementPackage extends EPackageImpl
{
    /**
     * The package registered under "model". plugin.xml's generated_package reads this field, so a
     * .sch file finds its Circuit in a fresh session.
     */
    public static final ElementPackage eINSTANCE = new ElementPackage("model"); //$NON-NLS-1$

    /**
     * Builds the package and registers it under the given namespace URI.
     */
    public ElementPackage(String nsURI)
    {
        super(nsURI, EcoreFactory.eINSTANCE.createEFactory());
        setName("model"); //$NON-NLS-1$
        setNsPrefix("model"); //$NON-NLS-1$
        setNsURI(nsURI);
        EClass circuit = EcoreFactory.eINSTANCE.createEClass();
        circuit.setName("Circuit"); //$NON-NLS-1$
        getEClassifiers().add(circuit);
        // Gives the classes a URI, as generated packages do.
        createResource(nsURI);
    }
}
