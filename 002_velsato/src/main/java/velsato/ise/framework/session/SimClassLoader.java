/*
 * Thin subclass of PluginClassLoader; each constructor forwards to the matching superclass
 * constructor, and Session builds one over its own parent loader.
 */
package velsato.ise.framework.session;

import java.io.File;

import velsato.util.plugin.PluginClassLoader;

public class SimClassLoader extends PluginClassLoader {
	public SimClassLoader() throws Exception {
		super();
	}

	public SimClassLoader(File file) {
		super(new File[] { file });
	}

	public SimClassLoader(String path) {
		super(path);
	}

	public SimClassLoader(ClassLoader parent) {
		super(parent);
	}
}
