/*
 * Types each output extension into the preference page, then runs the New wizard for "amp",
 * checking the output path it proposes and that finishing creates that file.
 */
package com.dalrono.schematic.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrono.schematic.tests.TestSupport;
import com.dalrono.schematic.wizards.SchematicNewWizard;
import com.dalrono.schematic.wizards.SchematicNewWizardPage;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class SchematicPreferencePageTest
{
    @After
    public void closeEditors()
    {
        TestSupport.page().closeAllEditors(false);
    }

    @Test
    public void outputExtensionFromThePageNamesTheOutputFile() throws Exception
    {
        // A leading dot is taken like a bare extension, both giving amp.v, and an empty extension
        // gives a file named amp with none.
        String[][] cases = {{"v", "amp.v"}, {".v", "amp.v"}, {"", "amp"}};
        for (String[] c : cases)
        {
            Shell shell = new Shell();
            SchematicPreferencePage preferencePage = new SchematicPreferencePage();
            preferencePage.createControl(shell);
            TestSupport.type(preferencePage.getControl(), c[0]);
            assertTrue(preferencePage.performOk());
            // Each case gets its own shell, disposed once performOk has stored the value.
            shell.dispose();

            File folder = TestSupport.newFolder();
            SchematicNewWizard wizard = new SchematicNewWizard();
            SchematicNewWizardPage page = TestSupport.newWizardPage(wizard, folder, "amp");
            assertEquals(new File(folder, c[1]).getPath(), page.getSourcePath().toOSString());
            assertTrue(wizard.performFinish());
            TestSupport.close(wizard);
            assertTrue(new File(folder, c[1]).isFile());
        }
    }
}
