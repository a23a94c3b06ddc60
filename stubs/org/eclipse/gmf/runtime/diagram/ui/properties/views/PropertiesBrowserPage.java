/*
 * Stand-in for GMF's PropertiesBrowserPage (org.eclipse.gmf.runtime.diagram.ui.properties). GMF's
 * tabbed property sections are not rebuilt: it is the standard property sheet page.
 */
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

import org.eclipse.ui.views.properties.PropertySheetPage;

public class PropertiesBrowserPage extends PropertySheetPage
{
}
