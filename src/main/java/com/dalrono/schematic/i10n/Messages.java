package com.dalrono.schematic.i10n;

import org.eclipse.osgi.util.NLS;

/**
 * I18N Message Class.
 * Keys defined here will be i10n automatically based on the properties file in this package.
 * All strings defined here need to have a corresponding entry in the properties file.
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.dalrono.schematic.i10n.messages";//$NON-NLS-1$

	/**
	 * Runs once on class load and fills each public static String field from the key of the same
	 * name in the messages properties file. Field and key names must match exactly.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * These fields are assigned by reflection. Renaming one requires renaming its properties key.
	 */
	public static String CreateContainerResourceGroup_targetSelectionTitle;

	public static String ResourceGroup_folderEmpty;

	public static String ResourceGroup_noDirectory;

	public static String ResourceGroup_pathOccupied;

	public static String ResourceGroup_nameExists;

	public static String ResourceGroup_emptyName;

	public static String ResourceGroup_invalidFilename;

	public static String SchematicWizard_label;

	public static String SchematicWizard_description;

	public static String OpenEditorError_label;

	public static String OpenWizardError_label;

	public static String DiagramEditorUtilNewDiagramOperation;

	public static String SchematicPreferencePage_title;
	public static String SemanticErrorCreation;
}
