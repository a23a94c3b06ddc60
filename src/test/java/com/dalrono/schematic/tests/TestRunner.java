package com.dalrono.schematic.tests;

import com.dalrono.schematic.editors.SchematicEditorContributorTest;
import com.dalrono.schematic.editors.SchematicEditorTest;
import com.dalrono.schematic.preferences.SchematicPreferencePageTest;
import com.dalrono.schematic.wizards.SchematicExportWizardTest;
import com.dalrono.schematic.wizards.SchematicImportWizardTest;
import com.dalrono.schematic.wizards.SchematicNewWizardTest;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests in the UI thread once the workbench is up, prints "N passed, N failed" with each
 * failure, and ends the process with 0 only when nothing failed.
 */
public class TestRunner implements IStartup
{
    private static final Class<?>[] TESTS = {SchematicNewWizardTest.class, SchematicPreferencePageTest.class,
        SchematicExportWizardTest.class, SchematicImportWizardTest.class, SchematicEditorTest.class,
        SchematicEditorContributorTest.class};

    @Override
    public void earlyStartup()
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() ->
        {
            int failed = 1;
            try
            {
                // Error dialogs are logged instead of waiting for a click.
                ErrorDialog.AUTOMATED_MODE = true;
                Result result = new JUnitCore().run(TESTS);
                for (Failure failure : result.getFailures())
                {
                    System.out.println("FAILED " + failure.getTestHeader());
                    System.out.println(failure.getTrace());
                }
                failed = result.getFailureCount();
                System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
            }
            catch (Throwable t)
            {
                t.printStackTrace(System.out);
            }
            System.out.flush();
            Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
        });
    }
}
