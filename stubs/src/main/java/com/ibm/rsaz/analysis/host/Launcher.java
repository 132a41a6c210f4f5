/*
 * Stand-in for the analyzer as the host of the quick fixes, part of the host example: starts
 * Equinox in this process with every bundle of the folder named by the system property
 * quickfix.bundles, then runs QuickFixHost inside it.
 * Usage: <project folder> <java file in it> <quick fix class> "<flagged code>" [--preview]
 */
package com.ibm.rsaz.analysis.host;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Launcher {

	private static final String STAND_IN = "com.ibm.rsaz.analysis.standin"; //$NON-NLS-1$

	private static BundleContext context;

	private static Path area;

	public static void main(String[] args) throws Exception {
		int code = 1;
		try {
			code = run(args, System.out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EclipseStarter.shutdown();
		if (area != null) {
			Files.walk(area).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		System.exit(code);
	}

	/**
	 * Runs one quick fix, starting the framework the first time
	 *
	 * @return the exit code: 0 when the run went through
	 */
	public static synchronized int run(String[] args, PrintStream out) throws Exception {
		if (context == null) {
			context = start();
		}
		for (Bundle bundle : context.getBundles()) {
			if (STAND_IN.equals(bundle.getSymbolicName())) {
				try {
					return (Integer) bundle.loadClass("com.ibm.rsaz.analysis.host.QuickFixHost") //$NON-NLS-1$
							.getMethod("run", String[].class, PrintStream.class).invoke(null, args, out); //$NON-NLS-1$
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new IllegalStateException(STAND_IN + " is not installed"); //$NON-NLS-1$
	}

	private static BundleContext start() throws Exception {
		StringBuilder bundles = new StringBuilder();
		for (File jar : new File(System.getProperty("quickfix.bundles")).listFiles()) { //$NON-NLS-1$
			Attributes manifest;
			try (JarFile jarFile = new JarFile(jar)) {
				manifest = jarFile.getManifest().getMainAttributes();
			}
			String name = manifest.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
			if (name == null || name.startsWith("org.eclipse.osgi")) { //$NON-NLS-1$
				continue;
			}
			bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(jar.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (manifest.getValue("Fragment-Host") == null) { //$NON-NLS-1$
				bundles.append(name.startsWith("org.apache.felix.scr") ? "@1:start" : "@start"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		area = Files.createTempDirectory("quickfix"); //$NON-NLS-1$
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.instance.area", area.resolve("workspace").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.configuration.area", area.resolve("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.bundles", bundles.toString()); //$NON-NLS-1$
		// One SWT for the bundles and for a caller that drives the dialogs
		properties.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		return EclipseStarter.startup(new String[0], null);
	}
}
