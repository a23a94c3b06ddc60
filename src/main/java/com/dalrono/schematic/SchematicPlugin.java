package com.dalrono.schematic;

import java.util.MissingResourceException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the schematic plug-in. It gives the wizards and operations their strings from
 * plugin.properties and their images from icons/.
 */
public class SchematicPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.dalrono.schematic"; //$NON-NLS-1$

    private static SchematicPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    public static SchematicPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Returns the text of the key in plugin.properties, or the key itself when it is missing.
     */
    public String getString(String key)
    {
        try
        {
            return Platform.getResourceBundle(getBundle()).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * Returns the descriptor of an image under icons/, e.g. "full/wizban/exportdevice_wiz.png".
     */
    public static ImageDescriptor getBundledImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
    }
}
