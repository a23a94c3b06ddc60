/*
 * Stand-in for GMF's PreferencesHint (org.eclipse.gmf.runtime.diagram.core), which no registry
 * serves for Eclipse 4.x. The diagram preference store it names is not rebuilt, so nothing reads
 * the id.
 */
package org.eclipse.gmf.runtime.diagram.core.preferences;

public class PreferencesHint
{
    public PreferencesHint(String id)
    {
    }
}
