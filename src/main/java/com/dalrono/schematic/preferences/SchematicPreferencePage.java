/*
 * Gives one flat preference page with a single text field for the output file extension, saved in
 * the common plugin's preference store that the schematic editor reads to name a diagram's source
 * file.
 */
package com.dalrono.schematic.preferences;

import com.dalrono.common.CommonPlugin;
import com.dalrono.schematic.i10n.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SchematicPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    public SchematicPreferencePage() {
        super(Messages.SchematicPreferencePage_title, FieldEditorPreferencePage.FLAT);
        IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
        // Set here so the field editors load and store their value in that shared store.
        setPreferenceStore(store);
    }

    @Override
    protected void createFieldEditors() {
        // The key must match the one the schematic editor reads; a value without a leading dot,
        // such as "v", is turned into ".v" there.
        addField(new StringFieldEditor("com.dalrono.preference.output_extension", "Output file extension:", getFieldEditorParent()));
    }

    @Override
    public void init(IWorkbench workbench) {}
}
