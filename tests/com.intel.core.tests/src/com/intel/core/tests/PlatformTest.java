/*
 * Checks the platforms PlatformManager lists and the PlatformSelector tree built over them in a
 * throwaway Shell, including the order its comparator gives. It runs the example factory over
 * temporary directories through TempDirFactory, whose static directories field replaces the
 * factory's directory list, to see which .platform files are kept. It also checks
 * PlatformConfiguration's equality, defaults, clone and refusal of a null platform. Platforms for
 * the sort test are built directly from parsed XML elements by platform().
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.ui;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import com.intel.core.example.sample.SamplePlatform;
import com.intel.core.example.sample.SamplePlatformFactory;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.platform.xml.AbstractXMLPlatform;
import com.intel.core.ui.platform.PlatformSelector;

/** The platforms contributed to com.intel.core.platformFactory, and the rules under them. */
public class PlatformTest {
	private static final String BOARD_A = "com.intel.core.example.boardA";
	private static final String BOARD_B = "com.intel.core.example.boardB";

	/** The example factory's valid files are listed, its file without id is not; the selector shows them sorted. */
	public void testManagerAndSelectorListTheContributedPlatforms() throws Exception {
		PlatformManager manager = PlatformManager.getInstance();
		// Ids are gathered in a TreeSet, so the comparison ignores the order in which the manager
		// returns them.
		TreeSet<String> ids = new TreeSet<String>();
		for (IPlatform platform : manager.getPlatforms()) {
			ids.add(platform.getId());
		}
		checkEquals(new TreeSet<String>(Arrays.asList(BOARD_A, BOARD_B)), ids, "platforms listed by PlatformManager");
		checkEquals("Board B", manager.getPlatformById(BOARD_B).getShortName(), "short name of board B");
		// Priority exists only on AbstractXMLPlatform, hence the cast.
		checkEquals(5, ((AbstractXMLPlatform) manager.getPlatformById(BOARD_B)).getPriority(), "priority of board B");

		List<String> rows = ui(() -> {
			// The shell is disposed in finally, which disposes the selector's widgets with it.
			Shell shell = new Shell(Display.getDefault());
			try {
				PlatformSelector selector = new PlatformSelector(shell);
				List<String> names = new ArrayList<String>();
				for (TreeItem item : selector.getTreeViewer().getTree().getItems()) {
					names.add(item.getText());
				}
				// The selection is expected to be board A, the first row, with priority 10 against
				// board B's 5.
				names.add(((IPlatform) selector.getSelection()).getId());
				return names;
			} finally {
				shell.dispose();
			}
		});
		checkEquals(Arrays.asList("Example Board A", "Example Board B", BOARD_A), rows,
				"selector rows (priority 10 before 5) and its preselected first row");
	}

	/** A file without id, name or description is skipped; bad directories and other extensions are passed over. */
	public void testXmlFactorySkipsInvalidFiles() throws Exception {
		File dir = Files.createTempDirectory("platforms").toFile();
		// "high" cannot be parsed as a number, so the platform is kept with priority 0.
		write(dir, "good.platform", "id='t.good' name='Good' description='d' priority='high'");
		write(dir, "noid.platform", "name='No id' description='d'");
		write(dir, "noname.platform", "id='t.noname' description='d'");
		// A description of only blanks counts as missing.
		write(dir, "nodescription.platform", "id='t.nodescription' name='No description' description='  '");
		// Has every attribute, but is skipped for its .xml extension.
		write(dir, "other.xml", "id='t.other' name='Other' description='d'");
		// Set before getPlatforms, since the override returns this field. The null entry and the
		// missing directory must be passed over without failing.
		TempDirFactory.directories = new File[] { null, new File(dir, "missing"), dir };
		IPlatform[] platforms = new TempDirFactory().getPlatforms();
		// Of the five files written, only good.platform yields a platform.
		checkEquals(1, platforms.length, "platforms read from " + Arrays.toString(platforms));
		checkEquals("t.good", platforms[0].getId(), "the valid platform");
		checkEquals(0, ((AbstractXMLPlatform) platforms[0]).getPriority(), "an unparsable priority stays 0");
	}

	/** The selector's sort: higher priority first, equal priorities by name. */
	public void testSelectorSortsByPriorityThenName() throws Exception {
		IPlatform alpha = platform("id='a' name='Alpha' description='d' priority='1'");
		IPlatform zulu = platform("id='z' name='Zulu' description='d' priority='7'");
		IPlatform mike = platform("id='m' name='Mike' description='d' priority='7'");
		// With no priority attribute, Able sorts last despite its name: missing counts below
		// Alpha's 1.
		IPlatform none = platform("id='n' name='Able' description='d'");
		List<String> sorted = ui(() -> {
			Shell shell = new Shell(Display.getDefault());
			try {
				TreeViewer viewer = new PlatformSelector(shell).getTreeViewer();
				List<IPlatform> list = new ArrayList<IPlatform>(Arrays.asList(alpha, none, zulu, mike));
				// The viewer's own comparator is used, so the order matches the tree. Mike and
				// Zulu tie at 7 and go by name, then Alpha (1) and Able (none), giving Mike, Zulu,
				// Alpha, Able.
				list.sort((a, b) -> viewer.getComparator().compare(viewer, a, b));
				return list.stream().map(IPlatform::getName).toList();
			} finally {
				shell.dispose();
			}
		});
		checkEquals(Arrays.asList("Mike", "Zulu", "Alpha", "Able"), sorted, "sorted platforms");
	}

	/** Equality covers platform and values; missing keys give the default, a key mapped to null gives null. */
	public void testPlatformConfigurationEqualityAndDefaults() throws Exception {
		IPlatform a = PlatformManager.getInstance().getPlatformById(BOARD_A);
		IPlatform b = PlatformManager.getInstance().getPlatformById(BOARD_B);
		Map<String, String> values = new HashMap<String, String>();
		values.put("ipAddress", "10.0.0.1");
		// A key mapped to null must read back as null, not as the default.
		values.put("empty", null);
		PlatformConfiguration configuration = new PlatformConfiguration(a, values);
		// A separate map, so equality is shown on contents rather than on a shared map.
		PlatformConfiguration same = new PlatformConfiguration(a, new HashMap<String, String>(values));
		check(configuration.equals(same) && configuration.hashCode() == same.hashCode(), "equal configurations");
		check(!configuration.equals(new PlatformConfiguration(b, values)), "another platform is not equal");
		check(!configuration.equals(new PlatformConfiguration(a, Map.of("ipAddress", "10.0.0.2"))), "other values are not equal");
		check(!configuration.equals(null) && !configuration.equals("x"), "null or another type is not equal");
		checkEquals("10.0.0.1", configuration.getConfigurationValue("ipAddress", "x"), "stored value");
		checkEquals("x", configuration.getConfigurationValue("memorySize", "x"), "default of a missing key");
		checkEquals(null, configuration.getConfigurationValue("empty", "x"), "key mapped to null");
		checkEquals(null, configuration.getConfigurationValue("memorySize"), "missing key without default");
		checkEquals("x", new PlatformConfiguration(a, null).getConfigurationValue("ipAddress", "x"), "null map");
		// The original map is changed after cloning; the clone must still read the earlier IP
		// value.
		PlatformConfiguration copy = configuration.clone();
		values.put("ipAddress", "10.0.0.9");
		checkEquals("10.0.0.1", copy.getConfigurationValue("ipAddress"), "a clone keeps its own values");
		try {
			// A null platform must throw NullPointerException; the empty catch is the passing
			// path.
			new PlatformConfiguration(null, values);
			check(false, "a configuration without platform was created");
		} catch (NullPointerException expected) {
		}
	}

	/** The example factory reading the directories given to this test. */
	public static class TempDirFactory extends SamplePlatformFactory {
		/**
		 * Static because the factory is created with no arguments; each test sets it before
		 * calling getPlatforms.
		 */
		static File[] directories;

		@Override
		protected File[] getPlatformDirectories() {
			return directories;
		}
	}

	private static void write(File dir, String name, String attributes) throws Exception {
		// Writes a one-element platform file with the given attributes, so each case varies only
		// in its attributes.
		Files.writeString(new File(dir, name).toPath(), "<?xml version='1.0'?><platform " + attributes + "/>");
	}

	private static IPlatform platform(String attributes) throws Exception {
		byte[] xml = ("<platform " + attributes + "/>").getBytes(StandardCharsets.UTF_8);
		// The XML is parsed in memory, and its root element becomes the platform.
		return new SamplePlatform(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement());
	}
}
