package org.zalvovio.graph;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders, and files ending in "." plus one of the added extensions, in any
 * case.
 */
public class MSFileFilter extends FileFilter {
	String description = null;
	ArrayList extensions = new ArrayList();

	public MSFileFilter(String description) {
		this.description = description;
	}

	/** The extension without its dot, e.g. "msl" */
	public void addExtension(String extension) {
		extensions.add("." + extension.toLowerCase());
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			if (name.endsWith((String) it.next())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
