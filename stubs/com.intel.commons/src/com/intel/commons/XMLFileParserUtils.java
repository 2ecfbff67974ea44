// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML files of a directory.
 */
public final class XMLFileParserUtils {
	private static final Logger logger = LogManager.getLogger("com.intel.commons");

	/**
	 * Receives the document element of each file read.
	 */
	public interface IParseXMLFileListener {
		/**
		 * @return true if the file's content was accepted.
		 */
		boolean parse(Element root);
	}

	private XMLFileParserUtils() {
	}

	/**
	 * Parses each file of dir whose name ends with "." + extension, in name order, and hands its
	 * document element to the listener. A file that cannot be read, or whose listener call throws,
	 * is logged and skipped. logRejected: also log a warning for each file the listener returns
	 * false for.
	 */
	public static void read(File dir, String extension, boolean logRejected, IParseXMLFileListener listener) {
		File[] files = (dir == null) ? null : dir.listFiles((d, name) -> name.endsWith("." + extension));
		if (files == null) {
			logger.error("Could not list the directory {}.", dir);
			return;
		}
		Arrays.sort(files);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
				Element root = builder.parse(file).getDocumentElement();
				if (!listener.parse(root) && logRejected) {
					logger.warn("The file {} was rejected.", file);
				}
			} catch (Exception e) {
				logger.error("Could not read the file {}:\n{}", file, e.toString());
			}
		}
	}
}
