package com.dalrono.source.editor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * The source page of the schematic editor: the plain text editor on the output file.
 */
public class SrcEditor extends TextEditor
{
}
