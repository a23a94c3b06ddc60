package com.dalrono.common;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Holds the preferences shared by the dalrono tools, such as
 * com.dalrono.preference.output_extension, in the instance scope of the workspace.
 */
public class CommonPlugin
{
    public static final String PLUGIN_ID = "com.dalrono.common"; //$NON-NLS-1$

    private static final CommonPlugin plugin = new CommonPlugin();

    private IPreferenceStore preferenceStore;

    public static CommonPlugin getDefault()
    {
        return plugin;
    }

    public synchronized IPreferenceStore getPreferenceStore()
    {
        if (preferenceStore == null)
        {
            preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
        }
        return preferenceStore;
    }
}
