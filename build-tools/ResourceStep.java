// Resource step of the Maven build (run as a single-file program: java ResourceStep.java ...).
//  0. unzips the .aar files copied by maven-dependency-plugin (each to aars/<name>/) and their
//     classes.jar + libs/*.jar into the class output dir; fixes aapt2-era library values for
//     aapt v1 (only this step runs when --manifest is not given: test-scope AARs);
//  1. copies src/main/res, turning data-binding layouts (<layout> root) into what the
//     data-binding compiler hands to aapt: <layout>/<data> stripped, root tagged
//     "layout/<name>_0", views carrying @{...} expressions tagged "binding_N";
//  2. merges the AARs' manifests into the app manifest (permissions, application components;
//     same-named components are merged, ${applicationId} replaced, tools:* dropped);
//  3. runs Debian's aapt (v1) over app res + every AAR's res/ (--auto-add-overlay), generating
//     R.java for the app package and for each library package (--extra-packages), and the
//     resources .ap_;
//  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class ResourceStep {
  /**
   * Namespace URI for android:* attributes. Every getAttributeNS and setAttributeNS lookup on it
   * depends on parse being namespace-aware.
   */
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  static final String TOOLS = "http://schemas.android.com/tools";

  /**
   * Each argument has the form --key=value. The key runs from index 2 to the first '=', so
   * --aar-files=target/aar becomes key "aar-files". A repeated key keeps its last value, and an
   * argument with no '=' makes substring throw.
   */
  public static void main(String[] argv) throws Exception {
    Map<String, String> a = new HashMap<>();
    for (String s : argv) {
      int i = s.indexOf('=');
      a.put(s.substring(2, i), s.substring(i + 1));
    }
    // --- 0. unpack the .aar files that maven-dependency-plugin:copy-dependencies copied
    //        (its unpack goals have no 'aar' unarchiver): each to aars/<file name>/, and the
    //        classes.jar + libs/*.jar contents into the class output directory.
    Path aarFiles = Paths.get(a.get("aar-files"));
    Path aars = Paths.get(a.get("aars"));
    Path classes = Paths.get(a.get("classes"));
    unpackAars(aarFiles, aars, classes);
    // Without --manifest only the unpacking above runs. With it, a.get on any missing required key
    // returns null and Paths.get throws.
    if (!a.containsKey("manifest")) return;

    Path manifest = Paths.get(a.get("manifest"));
    Path appRes = Paths.get(a.get("res"));
    // The default "none" resolves against the working directory. Unless a directory of that name
    // exists, the -A option is left out below.
    Path assets = Paths.get(a.getOrDefault("assets", "none"));
    Path work = Paths.get(a.get("work"));
    Path gen = Paths.get(a.get("gen"));
    Path testConfig = Paths.get(a.get("test-config"));
    // An absent option splits into [""]. The priority sort skips empty entries, and the isEmpty
    // test on the package keeps "" out of the no-R check.
    List<String> priority = Arrays.asList(a.getOrDefault("priority", "").split(","));
    List<String> noR = Arrays.asList(a.getOrDefault("no-r", "").split(","));

    // Both trees are wiped each run, so R.java or merged output from a library no longer present
    // cannot survive into this build.
    deleteRecursively(work);
    deleteRecursively(gen);
    Files.createDirectories(work);
    Files.createDirectories(gen);

    // --- libraries, in overlay order: priority list first, the rest alphabetically
    List<Path> libs = new ArrayList<>();
    // Only directories holding an AndroidManifest.xml count as libraries. The sorted() call gives
    // the alphabetical base order, and the stable List.sort below keeps that order within each
    // priority rank.
    if (Files.isDirectory(aars)) {
      try (Stream<Path> s = Files.list(aars)) {
        s.filter(p -> Files.isRegularFile(p.resolve("AndroidManifest.xml"))).sorted().forEach(libs::add);
      }
    }
    // Each library is ranked by the index of the first priority entry it starts with, followed by
    // "-". Libraries matching none share the rank priority.size(). With --priority=appcompat,core,
    // "appcompat-1.3.1" ranks 0, "core-1.7.0" ranks 1 and "lifecycle-2.6" ranks 2.
    libs.sort(Comparator.comparingInt((Path p) -> {
      String n = p.getFileName().toString();
      for (int i = 0; i < priority.size(); i++) {
        if (!priority.get(i).isEmpty() && n.startsWith(priority.get(i) + "-")) return i;
      }
      return priority.size();
    }));

    // aapt v1 rejects an <attr> with enum/flag values (or a format) that two libraries both define
    // ("already defined with incompatible format"), e.g. androidx appcompat next to
    // com.android.support appcompat-v7. Keep the first definition (overlay order), turn later
    // ones into plain references.
    Set<String> definedAttrs = new HashSet<>();
    // definedAttrs is shared across all libraries, so the first library in overlay order keeps its
    // definitions. The files under aars/ are rewritten in place, and unpackAars does not re-unpack
    // them while their marker is current.
    for (Path lib : libs) dedupeAttrs(lib.resolve("res"), definedAttrs);

    // --- 1. app resources (data-binding layouts preprocessed)
    Path res = work.resolve("res");
    // The copied app resources go to work/res, which becomes the first -S directory given to aapt.
    copyAppRes(appRes, res);

    // --- 2. manifest merge
    Document app = parse(manifest);
    Element appRoot = app.getDocumentElement();
    String appPackage = appRoot.getAttribute("package");
    // Insertion order follows overlay order, and duplicate packages collapse to one. The app's own
    // package is left out because -m already generates its R.java.
    Set<String> packages = new LinkedHashSet<>();
    for (Path lib : libs) {
      Document d = parse(lib.resolve("AndroidManifest.xml"));
      String pkg = d.getDocumentElement().getAttribute("package");
      if (!pkg.isEmpty() && !pkg.equals(appPackage) && !noR.contains(pkg)) packages.add(pkg);
      mergeManifest(app, d);
    }
    // Placeholders are replaced and tools attributes stripped only after every library is merged,
    // so imported library elements are covered too.
    replacePlaceholders(appRoot, appPackage);
    stripTools(appRoot);
    Path mergedManifest = work.resolve("AndroidManifest.xml");
    write(app, mergedManifest);

    // --- 3. aapt
    Path apk = work.resolve("resources.ap_");
    // -m writes R.java into package directories under -J, and -I supplies the framework jar given
    // by --framework. --auto-add-overlay lets later -S directories add resources that the earlier
    // ones lack.
    List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", mergedManifest.toString(), "-I", a.get("framework"),
        "-J", gen.toString(), "-F", apk.toString(), "-S", res.toString()));
    for (Path lib : libs) {
      Path r = lib.resolve("res");
      // A res/ directory holding only empty subdirectories is not passed to aapt.
      if (Files.isDirectory(r) && hasFiles(r)) {
        cmd.add("-S");
        cmd.add(r.toString());
      }
    }
    if (Files.isDirectory(assets)) {
      cmd.add("-A");
      cmd.add(assets.toString());
    }
    if (!packages.isEmpty()) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", packages));
    }
    // The command is saved joined with backslash-newline so it can be pasted into a shell and
    // rerun by hand.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
    long t0 = System.nanoTime();
    // stderr is merged into stdout, and the whole stream is read before waitFor. Otherwise a full
    // pipe buffer could block aapt and the wait would never return.
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    Files.writeString(work.resolve("aapt-output.txt"), out);
    if (!out.isBlank()) System.out.print(out);
    // One is subtracted from the -S count because the first -S is the app's own res directory.
    System.out.printf("[ResourceStep] aapt: %d library res dirs, %d extra packages, %.1f s, rc=%d%n",
        cmd.stream().filter("-S"::equals).count() - 1, packages.size(), (System.nanoTime() - t0) / 1e9, rc);
    if (rc != 0) {
      System.err.println("aapt failed; command in " + work.resolve("aapt-command.txt"));
      // Exiting with aapt's return code makes the calling build fail.
      System.exit(rc);
    }

    // --- 4. Robolectric test config (read by org.robolectric.internal.DefaultManifestFactory)
    Files.createDirectories(testConfig.getParent());
    Properties p = new Properties();
    // Absolute paths let the test JVM find the files whatever its working directory is.
    p.setProperty("android_merged_manifest", mergedManifest.toAbsolutePath().toString());
    p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    p.setProperty("android_custom_package", appPackage);
    try (Writer w = Files.newBufferedWriter(testConfig)) {
      p.store(w, "generated by ResourceStep");
    }
  }

  // ---------------------------------------------------------------- AAR unpacking
  static void unpackAars(Path aarFiles, Path aars, Path classes) throws IOException {
    if (!Files.isDirectory(aarFiles)) return;
    List<Path> files;
    try (Stream<Path> s = Files.list(aarFiles)) {
      files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    int n = 0;
    for (Path aar : files) {
      // Only a trailing ".aar" is removed, so "core-1.7.0.aar" unpacks to aars/core-1.7.0.
      Path dir = aars.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      Path marker = dir.resolve(".unpacked");
      // Example: an AAR modified at time t with a marker written at t+1 is skipped; recopying it
      // at t+2 unpacks it again. The marker is written last, so an interrupted unpack is redone.
      if (Files.exists(marker) && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
      // The old directory is cleared first, so files dropped from a new version of the AAR do not
      // linger.
      deleteRecursively(dir);
      unzip(aar, dir, name -> !name.startsWith("jni/") && !name.equals("lint.jar"));
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) {
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      // Every jar has its own MANIFEST.MF, which would overwrite the others in the shared
      // directory.
      for (Path jar : jars) unzip(jar, classes, name -> !name.equals("META-INF/MANIFEST.MF"));
      // Patching runs once per unpack, before the marker is written, so files already patched are
      // not patched again on later runs.
      sanitizeLibraryValues(dir.resolve("res"));
      Files.writeString(marker, "");
      n++;
    }
    System.out.printf("[ResourceStep] %d AARs in %s, %d (re)unpacked into %s%n", files.size(), aarFiles, n, classes);
  }

  // Library res/ is written for aapt2; aapt v1 rejects two aapt2-isms found in these AARs:
  //  - <id name="x"/> (lifecycle 2.6): "Found tag id where item is expected" -> <item type="id" name="x"/>
  //  - <attr name="android:alpha" format="float"/> inside a declare-styleable (constraintlayout
  //    2.0.4): "Attribute android:alpha has already been defined" -> drop the format
  static final java.util.regex.Pattern ID_TAG = java.util.regex.Pattern.compile("<id(\\s[^>]*?)/>");
  /**
   * There are two alternatives because format may come before or after name. Groups 1+2 or 3+4
   * rejoin the tag without it; for example <attr format="float" name="android:alpha"/> becomes
   * <attr name="android:alpha"/>. Only self-closing tags match.
   */
  static final java.util.regex.Pattern ANDROID_ATTR_FORMAT =
      java.util.regex.Pattern.compile("(<attr\\b[^>]*?)\\sformat=\"[^\"]*\"([^>]*?\\bname=\"android:[^\"]*\"[^>]*?/>)"
          + "|(<attr\\b[^>]*?\\bname=\"android:[^\"]*\"[^>]*?)\\sformat=\"[^\"]*\"([^>]*?/>)");

  static void sanitizeLibraryValues(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res, 2)) {
      files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
          .collect(Collectors.toList());
    }
    for (Path f : files) {
      String original = Files.readString(f);
      // The captured $1 keeps the leading whitespace and all attributes. For example, <id
      // name="x"/> becomes <item type="id" name="x"/>.
      String patched = ID_TAG.matcher(original).replaceAll("<item type=\"id\"$1/>");
      // core >= 1.7 uses the API 31 attribute android:lStar, unknown to the API 29 framework-res
      patched = patched.replaceAll("<attr name=\"android:lStar\"\\s*/>", "").replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
      java.util.regex.Matcher m = ANDROID_ATTR_FORMAT.matcher(patched);
      StringBuilder sb = new StringBuilder();
      // quoteReplacement keeps a $ or \ in the kept text from being read as a group reference.
      while (m.find()) {
        String rep = m.group(1) != null ? m.group(1) + m.group(2) : m.group(3) + m.group(4);
        m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(rep));
      }
      m.appendTail(sb);
      patched = sb.toString();
      if (!patched.equals(original)) {
        Files.writeString(f, patched);
        System.out.println("[ResourceStep] patched for aapt v1: " + res.getParent().getFileName() + "/" + res.relativize(f));
      }
    }
  }

  /**
   * Group 2 is the name, and groups 1 and 3 are the other attributes. Group 5 is the body of a
   * non-empty <attr>, such as enum or flag children. DOTALL lets a body span lines, and the lazy
   * .*? stops at the first </attr>.
   */
  static final java.util.regex.Pattern ATTR_DEF = java.util.regex.Pattern.compile(
      "<attr\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*?)(/>|>(.*?)</attr>)", java.util.regex.Pattern.DOTALL);
  /**
   * These matches give the character ranges of each styleable, used to tell nested attrs from
   * top-level ones.
   */
  static final java.util.regex.Pattern STYLEABLE = java.util.regex.Pattern.compile(
      "<declare-styleable\\b.*?</declare-styleable>", java.util.regex.Pattern.DOTALL);

  /**
   * A definition is an <attr> with a format or a body. A later definition of a name already in
   * defined becomes a reference inside a declare-styleable and is removed elsewhere. For example,
   * if library A defines textAllCaps format="boolean", library B's styleable copy becomes <attr
   * name="textAllCaps"/>. Files are sorted so the winner is deterministic.
   */
  static void dedupeAttrs(Path res, Set<String> defined) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res, 2)) {
      files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
          .sorted().collect(Collectors.toList());
    }
    for (Path f : files) {
      String x = Files.readString(f);
      List<int[]> styleables = new ArrayList<>();
      java.util.regex.Matcher sm = STYLEABLE.matcher(x);
      while (sm.find()) styleables.add(new int[] {sm.start(), sm.end()});
      java.util.regex.Matcher m = ATTR_DEF.matcher(x);
      StringBuilder sb = new StringBuilder();
      Set<String> local = new HashSet<>();
      int changed = 0;
      while (m.find()) {
        String name = m.group(2);
        boolean isDefinition = (m.group(1) + m.group(3)).contains("format=") || m.group(5) != null;
        String rep = m.group();
        // Names starting with android: belong to the framework. sanitizeLibraryValues handles
        // their format, so they are never counted here.
        if (isDefinition && !name.startsWith("android:")) {
          if (defined.contains(name) && !local.contains(name)) {
            // A declare-styleable still needs the bare reference to keep the attribute in its
            // generated index array. At top level, the earlier definition is enough.
            boolean inStyleable = styleables.stream().anyMatch(r -> r[0] <= m.start() && m.end() <= r[1]);
            rep = inStyleable ? "<attr name=\"" + name + "\"/>" : "";
            changed++;
          } else {
            local.add(name);
          }
        }
        m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(rep));
      }
      m.appendTail(sb);
      // defined grows only after the whole file, so repeated definitions inside one file are left
      // as they are.
      defined.addAll(local);
      if (changed > 0) {
        Files.writeString(f, sb.toString());
        System.out.println("[ResourceStep] " + changed + " attr definitions already made by an earlier library turned into references: "
            + res.getParent().getFileName() + "/" + res.relativize(f));
      }
    }
  }

  /**
   * Each accepted entry is resolved under dest and normalized. Any entry that lands outside dest,
   * such as ../x, stops the unzip with an IOException. Files.copy reads only the current entry's
   * bytes from the stream.
   */
  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
    try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (!filter.test(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  // ---------------------------------------------------------------- app resources
  static void copyAppRes(Path from, Path to) throws Exception {
    Files.createDirectories(to);
    if (!Files.isDirectory(from)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(from)) {
      files = s.filter(Files::isRegularFile).collect(Collectors.toList());
    }
    for (Path f : files) {
      Path rel = from.relativize(f);
      Path dst = to.resolve(rel);
      Files.createDirectories(dst.getParent());
      // A file lying directly in res/ gets "" and is copied unchanged.
      String dir = rel.getNameCount() > 1 ? rel.getName(0).toString() : "";
      if (dir.startsWith("layout") && f.toString().endsWith(".xml")) {
        Document d = parse(f);
        if ("layout".equals(d.getDocumentElement().getTagName())) {
          String name = f.getFileName().toString().replaceFirst("\\.xml$", "");
          write(stripDataBinding(d, dir + "/" + name + "_0"), dst);
          continue;
        }
      }
      Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * The view root is the first element child that is not <data>. The result is a new document, so
   * <layout>, <data> and anything else outside the root are dropped.
   */
  static Document stripDataBinding(Document d, String rootTag) throws Exception {
    Element layout = d.getDocumentElement();
    Element root = null;
    for (Node n = layout.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && !"data".equals(((Element) n).getTagName())) {
        root = (Element) n;
        break;
      }
    }
    if (root == null) throw new IllegalStateException("<layout> without a view root");
    Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element r = (Element) out.importNode(root, true);
    out.appendChild(r);
    // carry the namespace declarations of <layout> over to the new root
    NamedNodeMap attrs = layout.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr at = (Attr) attrs.item(i);
      if (at.getName().startsWith("xmlns")) r.setAttributeNS("http://www.w3.org/2000/xmlns/", at.getName(), at.getValue());
    }
    r.setAttributeNS(ANDROID, "android:tag", rootTag);
    int[] counter = {1};
    // The counter starts at 1, so the first bound child becomes binding_1. The root keeps its
    // layout tag instead.
    tagBindingExpressions(r, r, counter);
    return out;
  }

  /**
   * The walk is pre-order and depth-first, so numbers follow document order. For example, a
   * TextView with text="@{vm.name}" followed by an EditText with text="@={vm.q}" become binding_1
   * and binding_2. Attributes are scanned backwards because removing one shifts the indices of the
   * live NamedNodeMap.
   */
  static void tagBindingExpressions(Element e, Element root, int[] counter) {
    NamedNodeMap attrs = e.getAttributes();
    boolean bound = false;
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr at = (Attr) attrs.item(i);
      String v = at.getValue();
      if (v.startsWith("@{") || v.startsWith("@={")) {
        e.removeAttributeNode(at);
        bound = true;
      }
    }
    if (bound && e != root) e.setAttributeNS(ANDROID, "android:tag", "binding_" + counter[0]++);
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) tagBindingExpressions((Element) n, root, counter);
    }
  }

  // ---------------------------------------------------------------- manifest merge
  static void mergeManifest(Document app, Document lib) {
    Element appRoot = app.getDocumentElement();
    Element libRoot = lib.getDocumentElement();
    for (Element e : children(libRoot)) {
      String tag = e.getTagName();
      if (tag.equals("uses-permission") || tag.equals("permission") || tag.equals("uses-feature")) {
        if (findNamed(appRoot, tag, e.getAttributeNS(ANDROID, "name")) == null) {
          appRoot.insertBefore(app.importNode(e, true), firstChild(appRoot, "application"));
        }
      } else if (tag.equals("application")) {
        Element appApp = firstChild(appRoot, "application");
        if (appApp == null) continue;
        for (Element c : children(e)) mergeNamed(app, appApp, c);
      }
    }
  }

  /**
   * Elements with the same tag and android:name are merged by recursing into their children; an
   * element with no name, such as intent-filter, is always appended. A library element marked
   * tools:node="remove" is skipped. If the matching app element carries that mark, the app element
   * is removed and the library element is not added.
   */
  static void mergeNamed(Document app, Element parent, Element c) {
    String name = c.getAttributeNS(ANDROID, "name");
    Element existing = name.isEmpty() ? null : findNamed(parent, c.getTagName(), name);
    if ("remove".equals(c.getAttributeNS(TOOLS, "node"))) return;
    if (existing != null && "remove".equals(existing.getAttributeNS(TOOLS, "node"))) {
      parent.removeChild(existing);
      return;
    }
    if (existing == null) {
      parent.appendChild(app.importNode(c, true));
    } else {
      for (Element cc : children(c)) mergeNamed(app, existing, cc);
    }
  }

  /**
   * Every attribute at every depth is checked. For example,
   * android:authorities="${applicationId}.provider" becomes "<package>.provider".
   */
  static void replacePlaceholders(Element e, String appId) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr at = (Attr) attrs.item(i);
      if (at.getValue().contains("${applicationId}")) at.setValue(at.getValue().replace("${applicationId}", appId));
    }
    for (Element c : children(e)) replacePlaceholders(c, appId);
  }

  /**
   * Removing xmlns:tools together with the tools:* attributes leaves no unused declaration behind.
   */
  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr at = (Attr) attrs.item(i);
      if (TOOLS.equals(at.getNamespaceURI()) || (at.getName().equals("xmlns:tools"))) e.removeAttributeNode(at);
    }
    for (Element c : children(e)) stripTools(c);
  }

  static Element findNamed(Element parent, String tag, String name) {
    for (Element c : children(parent)) {
      if (c.getTagName().equals(tag) && c.getAttributeNS(ANDROID, "name").equals(name)) return c;
    }
    return null;
  }

  static Element firstChild(Element parent, String tag) {
    for (Element c : children(parent)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  /**
   * The result is a snapshot list, not a live NodeList, so callers can insert or remove nodes in
   * the tree while looping over it.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  // ---------------------------------------------------------------- xml / files
  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, getAttributeNS(ANDROID, ...) would find no attributes.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  static void write(Document d, Path p) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    Files.createDirectories(p.getParent());
    try (OutputStream o = Files.newOutputStream(p)) {
      t.transform(new DOMSource(d), new StreamResult(o));
    }
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  /**
   * Reverse path order puts a/b/c before a/b before a, so each directory is already empty when it
   * is deleted.
   */
  static void deleteRecursively(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
