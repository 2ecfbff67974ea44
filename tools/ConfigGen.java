import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;

/**
 * Generates (for eclipse.sh) an Equinox configuration/config.ini from a folder of jars (as copied by
 * maven-dependency-plugin), wrapping the few plain (non-OSGi) jars that the Eclipse
 * UI needs as bundles with the bnd command line first.
 *
 * Run with Java 17's single-file launcher:
 *   java ConfigGen.java --plugins target/plugins --extra dropins --bnd target/tools/biz.aQute.bnd.jar
 *        --out run/configuration --wrapped target/wrapped --app org.eclipse.ui.ide.workbench
 */
public class ConfigGen {

    /** Plain jars from Maven Central that need an OSGi manifest: file-name prefix -> bnd instructions. */
    static final Map<String, String[]> WRAP = new LinkedHashMap<>();
    static {
        // e4.ui.css.core has Require-Bundle: org.apache.batik.css, so these names matter.
        WRAP.put("batik-css-", new String[] {"org.apache.batik.css", "*"});
        WRAP.put("batik-util-", new String[] {"org.apache.batik.util", "*"});
        WRAP.put("batik-constants-", new String[] {"org.apache.batik.constants", "*"});
        WRAP.put("batik-i18n-", new String[] {"org.apache.batik.i18n", "*"});
        WRAP.put("xmlgraphics-commons-", new String[] {"org.apache.xmlgraphics", "*"});
        // e4.ui.css.core imports org.w3c.css.sac;version="1.3.0"
        WRAP.put("xml-apis-ext-", new String[] {"org.w3c.css.sac",
            "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0,"
            + "org.w3c.dom.smil;version=1.0.0,org.w3c.dom.svg;version=1.1.0"});
        // A bundle already, but its manifest imports javax.servlet, beanutils and jdom as mandatory:
        // re-wrapped with all imports optional (e4.emf.xpath requires it).
        WRAP.put("commons-jxpath-", new String[] {"org.apache.commons.jxpath", "*", "force"});
    }

    /** Bundles that must be started, with their start level (as an Eclipse SDK config does). */
    static final Map<String, Integer> START = new LinkedHashMap<>();
    static {
        START.put("org.eclipse.equinox.common", 2);
        START.put("org.apache.felix.scr", 2);
        START.put("org.eclipse.equinox.event", 2);
        START.put("org.eclipse.core.runtime", 4);
        // log4j-api only finds log4j-core as its provider in OSGi when both are started
        START.put("org.apache.logging.log4j.api", 2);
        START.put("org.apache.logging.log4j.core", 4);
    }

    public static void main(String[] a) throws Exception {
        Map<String, String> opt = new HashMap<>();
        List<String> extra = new ArrayList<>();
        for (int i = 0; i < a.length; i += 2) {
            if (a[i].equals("--extra")) extra.add(a[i + 1]); else opt.put(a[i], a[i + 1]);
        }
        Path plugins = Paths.get(opt.getOrDefault("--plugins", "target/plugins")).toAbsolutePath();
        Path out = Paths.get(opt.getOrDefault("--out", "run/configuration")).toAbsolutePath();
        Path wrapped = Paths.get(opt.getOrDefault("--wrapped", "target/wrapped")).toAbsolutePath();
        String bnd = opt.getOrDefault("--bnd", "target/tools/biz.aQute.bnd.jar");
        String app = opt.getOrDefault("--app", "org.eclipse.ui.ide.workbench");
        Files.createDirectories(out);
        Files.createDirectories(wrapped);

        List<Path> jars = new ArrayList<>();
        List<Path> dirs = new ArrayList<>(List.of(plugins));
        for (String e : extra) dirs.add(Paths.get(e).toAbsolutePath());
        for (Path d : dirs) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(d, "*.jar")) {
                for (Path p : ds) jars.add(p);
            }
        }
        Collections.sort(jars);

        Path framework = null;
        Map<String, String> seen = new TreeMap<>(); // bsn -> entry
        for (Path jar : jars) {
            String name = jar.getFileName().toString();
            Attributes m = manifest(jar);
            String bsn = m == null ? null : m.getValue("Bundle-SymbolicName");
            Map.Entry<String, String[]> w = WRAP.entrySet().stream()
                .filter(e -> name.startsWith(e.getKey())).findFirst().orElse(null);
            if (bsn == null || (w != null && w.getValue().length > 2)) {
                if (w == null) {
                    System.err.println("skip (not a bundle): " + name);
                    continue;
                }
                jar = wrap(bnd, jar, wrapped, w.getValue()[0], w.getValue()[1], version(name, w.getKey()));
                m = manifest(jar);
                bsn = m.getValue("Bundle-SymbolicName");
            }
            bsn = bsn.split(";")[0].trim();
            if (bsn.equals("org.eclipse.osgi")) { framework = jar; continue; }
            String ref = "reference\\:file\\:" + jar.toString().replace(":", "\\:");
            Integer level = START.get(bsn);
            String entry = level == null ? ref : ref + "@" + level + "\\:start";
            if (seen.put(bsn + " " + m.getValue("Bundle-Version"), entry) != null) {
                System.err.println("duplicate bundle: " + bsn);
            }
        }
        if (framework == null) throw new IllegalStateException("org.eclipse.osgi jar not found in " + plugins);

        StringBuilder sb = new StringBuilder();
        sb.append("# generated by ConfigGen\n");
        sb.append("osgi.framework=file\\:").append(framework.toString().replace(":", "\\:")).append('\n');
        sb.append("osgi.bundles.defaultStartLevel=4\n");
        sb.append("osgi.startLevel=6\n");
        sb.append("eclipse.application=").append(app).append('\n');
        sb.append("eclipse.ignoreApp=false\n");
        sb.append("osgi.configuration.cascaded=false\n");
        sb.append("osgi.checkConfiguration=true\n");
        sb.append("osgi.bundles=\\\n  ").append(String.join(",\\\n  ", seen.values())).append('\n');
        Files.writeString(out.resolve("config.ini"), sb.toString());
        Files.writeString(out.resolve("framework.path"), framework.toString() + "\n");
        System.err.println("wrote " + out.resolve("config.ini") + " with " + seen.size() + " bundles");
    }

    static String version(String file, String prefix) {
        String v = file.substring(prefix.length(), file.length() - 4);
        String[] p = v.split("[.]");
        return p.length == 2 ? v + ".0" : v;
    }

    static Attributes manifest(Path jar) throws IOException {
        try (JarFile jf = new JarFile(jar.toFile())) {
            Manifest mf = jf.getManifest();
            return mf == null ? null : mf.getMainAttributes();
        }
    }

    static Path wrap(String bnd, Path jar, Path dir, String bsn, String exports, String version)
            throws Exception {
        Path target = dir.resolve(bsn + "_" + version + ".jar");
        if (Files.exists(target)) return target; // name carries the version; delete the folder to re-wrap
        Path props = dir.resolve(bsn + ".bnd");
        String exp = exports.equals("*") ? "*;version=" + version : exports;
        Files.writeString(props,
            "Bundle-SymbolicName: " + bsn + "\n"
            + "Bundle-Version: " + version + "\n"
            + "Export-Package: " + exp + "\n"
            + "Import-Package: *;resolution:=optional\n"
            + "-noextraheaders: true\n");
        Process p = new ProcessBuilder("java", "-jar", bnd, "wrap", "-f", "-p", props.toString(),
            "-o", target.toString(), jar.toString()).inheritIO().start();
        if (p.waitFor() != 0 || !Files.exists(target)) throw new IllegalStateException("bnd wrap failed for " + jar);
        System.err.println("wrapped " + jar.getFileName() + " -> " + target.getFileName());
        return target;
    }
}
