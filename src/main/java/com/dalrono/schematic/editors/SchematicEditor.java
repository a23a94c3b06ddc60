package com.dalrono.schematic.editors;

import com.dalrono.common.CommonPlugin;
import com.dalrono.diagram.editor.DiagramEditor;
import com.dalrono.diagram.editor.LastClickPositionProvider;
import com.dalrono.source.editor.SrcEditor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditDomain;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Multi-page editor with the schematic diagram as page 0 and, when a matching source file can be
 * located, a source text page at index 1. The IDiagramWorkbenchPart methods delegate to page 0.
 */
public class SchematicEditor extends MultiPageEditorPart implements IDiagramWorkbenchPart
{
    /**
     * The ID of the editor as specified by the extension.
     */
    public static String ID = "com.dalrono.schematic.editors.SchematicEditorID";

    /**
     * The diagram editor used for displaying editor content
     */
    private DiagramEditor diagramEditor;

    /**
     * The text editor displaying source
     */
    private SrcEditor sourceEditor;
    private PropertiesBrowserPage diagramSheetPage;
    private IPropertySheetPage propertySheetPage;
    private LastClickPositionProvider lastClickPositionProvider;

    /**
     * Creates the multi-page schematic editor.
     */
    public SchematicEditor()
    {
        super();
    }

    /**
     * Provides access to the properties view and some other views
     */
    @Override
    public <T> T getAdapter(Class<T> key)
    {
        if(key.equals(IPropertySheetPage.class))
        {
            // The page comes from the nested diagram editor and is cached in both fields, so
            // pageChange can clear its selection later.
            propertySheetPage = getSchematicPropertySheet();
            return key.cast(propertySheetPage);
        }

        if (key.equals(DiagramEditor.class))
        {
            return key.cast(diagramEditor);
        }

        return super.getAdapter(key);
    }

    /**
     * Creates page 0 of the multi-page editor,
     * which contains the diagram editor.
     */
    void createSchematicEditor()
    {
        try
        {
            diagramEditor = new DiagramEditor();
            // Page 0 shares this editor's own input. gotoMarker, doSaveAs and pageChange rely on
            // the diagram being at index 0.
            int index = addPage(diagramEditor, getEditorInput());
            setPageText(index, "Schematic");
        }
        catch (PartInitException e)
        {
            ErrorDialog.openError(getSite().getShell(), "Error creating nested text schematic editor", null, e.getStatus());
        }
    }

    /**
     * Creates page 1 of the multi-page editor,
     * which contains the source editor, if a source input is available.
     */
    void createSourceEditor() {
        try {
            sourceEditor = new SrcEditor();
            FileStoreEditorInput input = getSourceEditorInput();
            // The source page is added only when an input could be built, so without one the
            // editor has a single page.
            if(input != null)
            {
                int index = addPage(sourceEditor, input);
                setPageText(index, "Source");
            }
        } catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(), "Error creating nested text source editor", null, e.getStatus());
        }
    }

    /**
     * Creates the provider at most once. It needs diagramEditor, so it must run after
     * createSchematicEditor.
     */
    protected void startupLastClickPositionProvider()
    {
        if(lastClickPositionProvider == null)
        {
            lastClickPositionProvider = new LastClickPositionProvider(diagramEditor);
            lastClickPositionProvider.attachToService(this);
        }
    }

    /**
     * Clearing the field makes a second call a no-op.
     */
    protected void shutDownLastClickPositionProvider()
    {
        if(lastClickPositionProvider != null)
        {
            lastClickPositionProvider.detachFromService();
            lastClickPositionProvider.dispose();
            lastClickPositionProvider = null;
        }
    }

    /**
     * Builds the source file path by replacing the ".sch" suffix of the diagram's file path with
     * the configured extension. For example, "/work/amp.sch" with extension ".v" becomes
     * "/work/amp.v". A workspace-resource URI is first resolved to its file. Returns null for
     * inputs that are not URIEditorInput, for URIs with no local file, or when EFS cannot supply
     * a store.
     */
    private FileStoreEditorInput getSourceEditorInput() {
        IEditorInput input = getEditorInput();
        if(input instanceof URIEditorInput)
        {
            URIEditorInput uriInput = (URIEditorInput)input;
            URI uri = org.eclipse.emf.common.CommonPlugin.resolve(uriInput.getURI());
            String uriString = uri.toFileString();
            if(uriString == null) return null;
            uriString = uriString.replaceFirst("\\.sch$", Matcher.quoteReplacement(getSourceExtension()));
            Path path = Paths.get(uriString);
            try
            {
                IFileStore store = EFS.getStore(path.toUri());
                return new FileStoreEditorInput(store);
            }
            catch (CoreException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieves the source extension preference string.
     * @return the output extension, prefixed with a dot if not empty
     */
    private String getSourceExtension()
    {
        IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
        String extension = store.getString("com.dalrono.preference.output_extension");
        // "v" becomes ".v", and ".v" is returned unchanged.
        if(extension.length() > 0 && !extension.startsWith("."))
        {
            extension = "." + extension;
        }
        return extension;
    }

    /**
     * Creates the pages of the multi-page editor.
     */
    protected void createPages() {
        // Order matters: the diagram must be added first to get index 0, and it must exist before
        // the click provider is given it.
        createSchematicEditor();
        createSourceEditor();
        startupLastClickPositionProvider();
    }

    @Override
    public void dispose()
    {
        // Detaches the provider before super.dispose disposes the nested editors it was created
        // for.
        shutDownLastClickPositionProvider();
        super.dispose();
    }

    /**
     * Saves each nested editor that is dirty.
     */
    public void doSave(IProgressMonitor monitor)
    {
        // Each nested editor saves its own file, and only when dirty.
        if(diagramEditor != null && diagramEditor.isDirty())
        {
            diagramEditor.doSave(monitor);
        }
        if(sourceEditor != null && sourceEditor.isDirty())
        {
            sourceEditor.doSave(monitor);
        }
    }

    /**
     * Saves the multi-page editor's document as another file.
     * Also updates this multi-page editor's input
     * to correspond to the diagram editor's.
     */
    public void doSaveAs()
    {
        IEditorPart editor0 = getEditor(0);
        if(editor0 != null)
            editor0.doSaveAs();
        // The multi-page input and title follow the diagram editor's new input. The source page
        // keeps its earlier file.
        setInput(diagramEditor.getEditorInput());
        setPartName(getEditorInput().getName());
    }

    public void gotoMarker(IMarker marker)
    {
        // Markers always open on the diagram page.
        setActivePage(0);
        IDE.gotoMarker(getEditor(0), marker);
    }

    /**
     * Checks that the input is an instance of <code>URIEditorInput</code>.
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException
    {
        // getSourceEditorInput depends on the input being a URIEditorInput, so other inputs are
        // rejected here.
        if (!(editorInput instanceof URIEditorInput))
        {
            throw new PartInitException("Invalid Input: Must be URIEditorInput");
        }
        super.init(site, editorInput);
        setPartName(editorInput.getName());
    }

    /* (non-Javadoc)
     * Method declared on IEditorPart.
     */
    public boolean isSaveAsAllowed()
    {
        if(diagramEditor != null && diagramEditor.isSaveAsAllowed())
            return true;
        if(sourceEditor != null && sourceEditor.isSaveAsAllowed())
            return true;

        return false;
    }

    public boolean isDirty() {
        if(diagramEditor != null && diagramEditor.isDirty())
            return true;
        if(sourceEditor != null && sourceEditor.isDirty())
            return true;

        return false;
    }

    @Override
    protected void pageChange(int newPageIndex)
    {
        super.pageChange(newPageIndex);
        // When the source page is shown, the property sheet gets an empty selection so it stops
        // showing diagram element properties. The checks skip a page whose control was never
        // created or is already disposed.
        if(newPageIndex == 1)
        {
            if(propertySheetPage != null && propertySheetPage.getControl() != null && !propertySheetPage.getControl().isDisposed())
			{
				propertySheetPage.selectionChanged(this, StructuredSelection.EMPTY);
			}
        }
    }

    private PropertiesBrowserPage getSchematicPropertySheet()
    {
        if(diagramSheetPage == null)
        {
            // The cast relies on the diagram editor's adapter returning a PropertiesBrowserPage.
            // The result is cached after the first call.
            diagramSheetPage = (PropertiesBrowserPage) diagramEditor.getAdapter(IPropertySheetPage.class);
        }
        return diagramSheetPage;
    }

    /**
     * @return the viewer, the viewer for the first page of this editor
     */
    public IDiagramGraphicalViewer getDiagramGraphicalViewer() {
        return diagramEditor != null ? diagramEditor.getDiagramGraphicalViewer() : null;
    }

    /**
     * @return the edit domain, the edit domain for the first page of this editor
     */
    public IDiagramEditDomain getDiagramEditDomain() {
        return diagramEditor != null ? diagramEditor.getDiagramEditDomain() : null;
    }

    /**
     * @return the diagram, the diagram of the first page of this editor
     */
    public Diagram getDiagram() {
        return diagramEditor != null ? diagramEditor.getDiagram() : null;
    }

    /**
     * @return the diagram edit part, the root edit part of the first page of this editor
     */
    public DiagramEditPart getDiagramEditPart() {
        return diagramEditor != null ? diagramEditor.getDiagramEditPart() : null;
    }
}
