/*
 * Reads a library descriptor XML document into a Library and writes a Library back out as
 * descriptor text. read parses the stream with JDOM and rejects versions newer than
 * ObjectModelSerializerImpl.ALP_VERSION. It then records the accepted version in
 * ActiveObjectClassSerializationUtil and hands the root element to parseLibrary, which fills the
 * Library section by section and calls createAocEntry for each class entry. Failures while reading
 * end up as a SerializationException that is rethrown unchecked through sneakyThrow. write
 * delegates the text to LibraryDescriptorGenerator.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPolicy;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class LibraryDescriptorSerializerImpl implements
		LibraryDescriptorSerializer {
	@Override
	public Library read(final InputStream input, final String path) {
		// The anonymous runnable cannot assign these locals, so its result and any error leave it
		// through one-element arrays; when run returns, exactly one of them has been set.
		final Library[] res = new Library[1];
		final SerializationException[] err = new SerializationException[1];
		// The runnable is invoked directly on the calling thread with a null monitor, so reading
		// is synchronous and no progress is reported.
		new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor paramIProgressMonitor) {
				SAXBuilder builder = new SAXBuilder();
				builder.setFactory(new PatchedJDOMFactory());
				builder.setValidation(false);
				// External general and parameter entities and external DTD loading are switched
				// off, so parsing reads only the given stream and fetches nothing else the
				// document names.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder.setIgnoringElementContentWhitespace(true);
				try {
					org.jdom.Document doc = builder.build(input);
					Element root_element = doc.getRootElement();
					String ver_str = root_element.getAttributeValue("Version");
					// A missing or unrecognised Version text gives a null ver. Both that and any
					// version ordered after ALP_VERSION end the run with a version-type
					// SerializationException and no Library.
					ALPVersion ver = ALPVersion.get(ver_str);
					if (ver == null || ver.compareTo(ObjectModelSerializerImpl.ALP_VERSION) > 0) {
						System.err
								.println("ERROR! version ("
										+ ver
										+ ") unknown or not supported (currently "
										+ "supported versions are not greater than "
										+ ObjectModelSerializerImpl.ALP_VERSION + ")!");
						err[0] = new SerializationException(ver, ObjectModelSerializerImpl.ALP_VERSION);
						return;
					}
					// The accepted version is stored in the utility before parseLibrary runs, and
					// parseLibrary's attribute, resource and class parsing goes through that same
					// class.
					ActiveObjectClassSerializationUtil.setAlpVersion(ver);

					// Resource paths are resolved against the descriptor's folder. For a path of
					// /libs/demo/library.xml the value passed on is /libs/demo, and a path with no
					// parent component gives null.
					res[0] = parseLibrary(root_element,
							new File(path).getParent(), ver);
				} catch (Throwable ex) {
					if (ex instanceof SerializationException)
						err[0] = (SerializationException) ex;
					else
						err[0] = new SerializationException(ex);
				}
			}
		}.run(null);
		if (err[0] != null) {
			// The call itself throws, and its declared return value only lets the throw statement
			// compile.
			throw sneakyThrow(err[0]);
		}
		return res[0];
	}

	/**
	 * Builds the Library in descriptor order: engine version, icon, version numbers, provider,
	 * package name, dependencies, class path, class entries, Java classes, policies and, last, the
	 * palette. The palette must follow the class entries because it looks them up by class name in
	 * the library.
	 */
	private static Library parseLibrary(Element root_element,
			String parentFolderPath, ALPVersion projectVersion) {
		Library res = new Library();
		ActiveObjectClassSerializationUtil.parseAMEAttributes(res,
				root_element);

		Element icon_ref_el;
		String element_val;

		element_val = root_element.getChildText("EngineVersion");
		// Only the exact text "6" is accepted. A missing EngineVersion element gives null and,
		// like any other value, aborts parsing with a SerializationException.
		if ("6".equals(element_val))
			res.setEngineVersion(element_val);
		else
			throw sneakyThrow(new SerializationException("Illegal engine version:"
					+ element_val));

		icon_ref_el = root_element.getChild("IconResourceReference");
		if (icon_ref_el != null) {
			res.setIconResourceRef(ActiveObjectClassSerializationUtil
					.processResourceReference(icon_ref_el));
		}

		// Each version part is optional. A non-integer text such as "1a" only prints an error and
		// leaves that part at whatever the Library already holds.
		element_val = root_element.getChildText("VersionMajor");
		if (element_val != null) {
			try {
				res.setVersionMajor(Integer.parseInt(element_val));
			} catch (NumberFormatException ex) {
				System.err
						.println("ObjectModelSerializerImpl: error when parsing VersionMajor property of Library");
			}
		}

		element_val = root_element.getChildText("VersionMinor");
		if (element_val != null) {
			try {
				res.setVersionMinor(Integer.parseInt(element_val));
			} catch (NumberFormatException ex) {
				System.err
						.println("ObjectModelSerializerImpl: error when parsing VersionMinor property of Library");
			}
		}

		element_val = root_element.getChildText("VersionBuild");
		if (element_val != null) {
			try {
				res.setVersionBuild(Integer.parseInt(element_val));
			} catch (NumberFormatException ex) {
				System.err
						.println("ObjectModelSerializerImpl: error when parsing VersionBuild property of Library");
			}
		}

		// provider is kept in its own variable because the class entries below are read only when
		// a Provider element is present.
		String provider = root_element.getChildText("Provider");
		if (provider != null) {
			res.setProvider(provider);
		}

		element_val = root_element.getChildText("JavaPackageName");
		if (element_val != null) {
			res.setJavaPackageName(element_val);
		}

		List<Element> li_el_list;

		// "dependencies" - list of package refs
		li_el_list = root_element.getChildren("RequiredLibraryReference");
		if (li_el_list != null) {
			for (Element el : li_el_list) {
				PackageReference pr = ObjectModelSerializerImpl
						.processModuleReference(el, projectVersion);
				// References that the helper returns as null are skipped rather than added.
				if (pr != null) {
					res.getDependencies().add(pr);
				}
			}
		}

		// class path entries
		li_el_list = root_element.getChildren("ClassPathEntry");
		if (li_el_list != null) {
			for (Element el : li_el_list) {
				ClassPathEntry cpe = ObjectModelSerializerImpl
						.processClassPathEntry(null, el, null);
				if (cpe != null) {
					res.getClassPathEntries().add(cpe);
				}
			}

		}
		Element aoc_entries_el = root_element
				.getChild("ActiveObjectClassEntries");
		if (aoc_entries_el != null) {
			List<Element> aoc_entry_el_list = aoc_entries_el
					.getChildren("ActiveObjectClassEntry");
			// Without a Provider element every ActiveObjectClassEntry is skipped. element_val
			// still holds the JavaPackageName text here, or null, and that is what createAocEntry
			// receives as the package name.
			if (provider != null) {
				for (Element el : aoc_entry_el_list) {
					AOCEntry aocentry = createAocEntry(el, parentFolderPath,
							element_val);
					// An entry whose class element was missing or failed to parse is logged and
					// left out, so every added entry has a class whose parent is this library.
					if (aocentry == null || aocentry.getActiveObjectClass() == null) {
						System.err
								.println("LibraryDescriptorSerializerImpl.processLibraryElement(): couldnot process ActiveObjectClassEntry");
						continue;
					}
					res.addAocEntry(aocentry);
					aocentry.getActiveObjectClass().setParent(res);
				}
			}

		}

		Element java_classes_el = root_element.getChild("JavaClasses");
		if (java_classes_el != null) {
			for (Element jc_el : (List<Element>) java_classes_el
					.getChildren("JavaClass")) {
				JavaClass jc = JavaClassSerializationUtil
						.processJavaClassElement(jc_el);
				if (jc != null) {
					res.addJavaClass(jc);
					jc.setParent(res);
				}
			}
		}

		// restrictions
		for (org.jdom.Element library_policy_element : (List<Element>) root_element
				.getChildren("LibraryPolicy")) {
			// Policies with no usable restriction come back as null and are not added.
			LibraryPolicy lp = SerializationUtils
					.parseLibraryPolicyElement(library_policy_element);
			if (lp != null)
				res.addLibraryPolicy(lp);
		}

		// palette
		res.setPaletteDescriptor(SerializationUtils
				.parseLibraryPaletteDescriptor(res,
						root_element.getChild("Palette")));

		return res;
	}

	/**
	 * Builds an entry even when its class cannot be read. A missing ActiveObjectClass child or a
	 * SerializationException from parsing leaves the class null, and parseLibrary then discards
	 * the entry.
	 */
	private static AOCEntry createAocEntry(Element el, String parentFolderPath,
			String packageName) {
		AOCEntry aocentry = null;
		ActiveObjectClass aoc = null;
		Element aoce_el = el.getChild("ActiveObjectClass");

		if (aoce_el != null) {
			try {
				// Each call gets a fresh AtomicBoolean, empty maps, a null argument and the
				// library's package name.
				aoc = ActiveObjectClassSerializationUtil
						.processActiveObjectClassElement(aoce_el,
								parentFolderPath, new AtomicBoolean(),
								Collections.emptyMap(),
								Collections.emptyMap(),
								null
								, packageName
				);
			} catch (SerializationException e) {
				e.printStackTrace();
			}
		}
		aocentry = new AOCEntry(aoc);
		ActiveObjectClassSerializationUtil.consumeXmlElement(aocentry, el);

		// Icon16ResourceReference is used when present, otherwise the plain IconResourceReference;
		// the Icon32 reference below has no such fallback.
		Element icon16_ref_el = el.getChild("Icon16ResourceReference");
		if (icon16_ref_el != null) {
			aocentry.setIcon16ResourceRef(ActiveObjectClassSerializationUtil
					.processResourceReference(icon16_ref_el));
		} else {
			// fall back to the generic icon reference
			Element icon_ref_el = el.getChild("IconResourceReference");
			if (icon_ref_el != null)
				aocentry.setIcon16ResourceRef(ActiveObjectClassSerializationUtil
						.processResourceReference(icon_ref_el));
		}

		Element icon32_ref_el = el.getChild("Icon32ResourceReference");
		if (icon32_ref_el != null)
			aocentry.setIcon32ResourceRef(ActiveObjectClassSerializationUtil
					.processResourceReference(icon32_ref_el));

		return aocentry;
	}

	@Override
	public void write(Library library, OutputStream stream) {
		LibraryDescriptorGenerator gen = new LibraryDescriptorGenerator();
		Writer out = null;
		try {
			// Always written as UTF-8. Errors reach the caller, and closing the writer also
			// closes the caller's stream.
			out = new OutputStreamWriter(stream, "UTF-8");
			// The descriptor is always generated at the current ALP_VERSION, whatever version the
			// library was read from.
			out.write(gen.generate(library, ObjectModelSerializerImpl.ALP_VERSION));
			out.flush();
		} catch (Exception ex) {
			// Any failure, checked or not, leaves as thrown. The finally block still closes the
			// writer, and a failure while closing is only printed.
			throw sneakyThrow(ex);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased, so the original exception object
		// is thrown unchanged and callers need no throws clause.
		throw (T) thrown;
	}
}
