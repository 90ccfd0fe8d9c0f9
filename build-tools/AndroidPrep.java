/*
 * Prepares an Android module for a plain Maven build. It reads the AAR lists under target/aars,
 * unzips each AAR once and copies its jar classes into the main or test class output. It then runs
 * aapt over the app's resources followed by the main AARs' resources, and derives one R class per
 * library package from the symbols aapt wrote. Arguments arrive as key=value pairs in the static
 * arg map, and every step reads target and repo, so main sets them first. The order is fixed:
 * unpacking supplies the res folders aapt needs, and aapt's R.txt feeds the library R classes.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin (generate-sources): unpacks the AARs that the dependency plugin listed,
 * puts their classes into target/classes (main) or target/test-classes (test), runs Debian's aapt over the app's
 * resources and the AARs' res/ (R.java, resources apk), writes each library's R from its R.txt with the app's ids,
 * and writes Robolectric's test_config.properties.
 */
public class AndroidPrep {
    /**
     * Command-line arguments by key; the keys read are target, repo, manifest, res, package and
     * the optional extraPackages.
     */
    static Map<String, String> arg = new HashMap<>();
    static Path target, repo;

    public static void main(String[] args) throws Exception {
        // Each argument splits at its first '=', so a value may itself contain '=': res=a=b gives
        // key res and value a=b.
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        target = Paths.get(arg.get("target"));
        repo = Paths.get(arg.get("repo"));
        // Both aapt and the framework resources apk must be present before any work starts; fail
        // ends the process with status 1.
        String aapt = findAapt();
        Path framework = Paths.get("/usr/share/android-framework-res/framework-res.apk");
        if (aapt == null || !Files.exists(framework))
            fail("aapt or framework-res.apk missing: apt-get update && apt-get install -y aapt android-framework-res");
        List<Aar> main = unpack("main", target.resolve("classes"));
        // Test AARs only contribute classes: their list is not passed to aapt, so their resources
        // get no ids.
        unpack("test", target.resolve("test-classes"));
        // sort puts each library ahead of its dependencies before aapt sees the res folders.
        runAapt(aapt, framework, sort(main));
        writeLibraryR(main);
        writeTestConfig();
    }

    static class Aar {
        /**
         * The coordinates come from the AAR's place in the local repository; deps holds
         * groupId:artifactId pairs read from its POM.
         */
        String group, artifact, version, dirName; Path file, dir; List<String> deps = new ArrayList<>();
        String key() { return group + ":" + artifact; }
    }

    static void fail(String msg) { System.err.println("AndroidPrep: " + msg); System.exit(1); }

    static String findAapt() {
        // Returns the first PATH entry holding an executable aapt, or null when none does.
        for (String p : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
            if (Files.isExecutable(Paths.get(p, "aapt"))) return Paths.get(p, "aapt").toString();
        return null;
    }

    static List<Aar> unpack(String kind, Path classesOut) throws IOException {
        List<Aar> out = new ArrayList<>();
        // The list file holds AAR paths joined by the platform path separator; a missing or blank
        // file means no AARs of that kind.
        Path list = target.resolve("aars/" + kind + "-aars.txt");
        if (!Files.exists(list)) return out;
        String text = new String(Files.readAllBytes(list), "UTF-8").trim();
        if (text.isEmpty()) return out;
        for (String f : text.split(File.pathSeparator)) {
            Aar a = new Aar();
            a.file = Paths.get(f.trim());
            // The path inside the repository is group folders, artifact, version, file: for
            // repo/org/example/lib/1.0/lib-1.0.aar, n is 5, version is 1.0, artifact is lib and
            // group is org.example, giving dirName org.example_lib-1.0.
            Path rel = repo.relativize(a.file.toAbsolutePath());
            int n = rel.getNameCount();
            a.version = rel.getName(n - 2).toString();
            a.artifact = rel.getName(n - 3).toString();
            a.group = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
            a.dirName = a.group + "_" + a.artifact + "-" + a.version;
            a.dir = target.resolve("aars/" + kind + "/" + a.dirName);
            Path pom = a.file.resolveSibling(a.artifact + "-" + a.version + ".pom");
            if (Files.exists(pom)) {
                // Only a groupId directly followed by an artifactId inside a dependency element is
                // picked up; version and scope are not read.
                Matcher m = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>")
                        .matcher(new String(Files.readAllBytes(pom), "UTF-8"));
                while (m.find()) a.deps.add(m.group(1).trim() + ":" + m.group(2).trim());
            }
            // The empty .unpacked marker is rewritten after each unzip, so an AAR is unzipped
            // again only when the marker is missing or older than the AAR file.
            Path stamp = a.dir.resolve(".unpacked");
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(a.file)) < 0) {
                unzip(a.file, a.dir);
                Files.write(stamp, new byte[0]);
            }
            // This marker under the class output holds the name of the first class copied from
            // this AAR, or an empty string when its jars had none.
            Path classStamp = classesOut.resolve("META-INF/aar-classes/" + a.dirName);
            String probe = Files.exists(classStamp) ? new String(Files.readAllBytes(classStamp), "UTF-8").trim() : null;
            // Classes are copied again when the marker is missing or names a class no longer in
            // the output; an empty marker means nothing to restore and is left alone.
            if (probe == null || (!probe.isEmpty() && !Files.exists(classesOut.resolve(probe)))) {
                List<Path> jars = new ArrayList<>();
                // classes.jar is copied before the jars in libs, so when both hold the same class
                // the libs copy overwrites it.
                if (Files.exists(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
                if (Files.isDirectory(a.dir.resolve("libs")))
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(a.dir.resolve("libs"), "*.jar")) { for (Path p : ds) jars.add(p); }
                String first = "";
                for (Path jar : jars) {
                    String p = extractClasses(jar, classesOut);
                    if (first.isEmpty() && p != null) first = p;
                }
                Files.createDirectories(classStamp.getParent());
                Files.write(classStamp, first.getBytes("UTF-8"));
            }
            out.add(a);
        }
        return out;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside dir are skipped; existing files are
                // overwritten.
                Path p = dir.resolve(e.getName()).normalize();
                if (!p.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies only the jar's .class entries into out, keeping their package folders, and returns
     * the first one's entry name, or null when the jar has none.
     */
    static String extractClasses(Path jar, Path out) throws IOException {
        String first = null;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                if (first == null) first = e.getName();
            }
        }
        return first;
    }

    /** Libraries before the libraries they depend on (aapt's first -S wins), ties in Maven's order. */
    static List<Aar> sort(List<Aar> aars) {
        Map<String, Aar> byKey = new LinkedHashMap<>();
        for (Aar a : aars) byKey.put(a.key(), a);
        // For each listed AAR, counts how many other listed AARs name it in their POM; duplicate
        // entries in one POM count once, and dependencies outside the list are ignored.
        Map<String, Integer> dependents = new HashMap<>();
        for (Aar a : aars) dependents.putIfAbsent(a.key(), 0);
        for (Aar a : aars) for (String d : new LinkedHashSet<>(a.deps)) if (byKey.containsKey(d)) dependents.merge(d, 1, Integer::sum);
        List<Aar> out = new ArrayList<>();
        Deque<Aar> ready = new ArrayDeque<>();
        // Starting from the AARs nothing depends on, each one taken from the queue releases its
        // dependencies once their last dependent is out: with A depending on B and B on C, the
        // order is A, B, C.
        for (Aar a : aars) if (dependents.get(a.key()) == 0) ready.add(a);
        while (!ready.isEmpty()) {
            Aar a = ready.poll();
            out.add(a);
            for (String d : new LinkedHashSet<>(a.deps))
                if (byKey.containsKey(d) && dependents.merge(d, -1, Integer::sum) == 0) ready.add(byKey.get(d));
        }
        // AARs in or below a dependency cycle never reach zero and are appended at the end in
        // their original list order.
        for (Aar a : aars) if (!out.contains(a)) out.add(a);
        return out;
    }

    static void runAapt(String aapt, Path framework, List<Aar> aars) throws Exception {
        Path gen = target.resolve("generated-sources/aapt");
        Path symbols = target.resolve("android/symbols");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // With -m, aapt creates package folders under -J; --auto-add-overlay lets later -S folders
        // add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "19", "--target-sdk-version", "28",
                "-M", arg.get("manifest"), "-I", framework.toString(), "-S", arg.get("res")));
        // Library res folders follow the app's own res and come in the sorted order, so the app's
        // resources take precedence.
        for (Aar a : aars) if (Files.isDirectory(a.dir.resolve("res"))) { cmd.add("-S"); cmd.add(a.dir.resolve("res").toString()); }
        // The assets folder is looked up relative to the working directory.
        if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        String extra = arg.getOrDefault("extraPackages", "");
        // --extra-packages makes aapt write the same R class under each of these colon-separated
        // packages too.
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(extra); }
        // R.java goes to -J, R.txt to the symbols folder and the compiled resources to
        // resources.ap_; writeLibraryR and writeTestConfig then read these.
        cmd.addAll(Arrays.asList("-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("android/resources.ap_").toString()));
        // aapt shares this process's console; a nonzero exit ends the build with the full command
        // line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) fail("aapt failed: " + String.join(" ", cmd));
    }

    /** One R per library package, with that library's symbols and the ids that aapt gave them in the app. */
    static void writeLibraryR(List<Aar> aars) throws IOException {
        Map<String, String> ids = new HashMap<>();   // "type name" -> "int 0x.." or "int[] { .. }"
        // R.txt lines hold type, resource type, name and value: int string app_name 0x7f0b0001 is
        // stored under key string app_name with value int 0x7f0b0001, and styleable arrays keep
        // their braces in the value.
        for (String line : Files.readAllLines(target.resolve("android/symbols/R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // Packages that aapt already wrote an R for are marked done, so no library R overwrites
        // them; a later AAR that shares a package with an earlier one is skipped too.
        Set<String> done = new HashSet<>(Arrays.asList(arg.get("package")));
        done.addAll(Arrays.asList(arg.getOrDefault("extraPackages", "").split(":")));
        for (Aar a : aars) {
            Path rtxt = a.dir.resolve("R.txt"), manifest = a.dir.resolve("AndroidManifest.xml");
            // An AAR without a non-empty R.txt or without a manifest gets no R.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !Files.exists(manifest)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
            if (!m.find() || !done.add(m.group(1))) continue;
            String pkg = m.group(1);
            // The TreeMap sorts the inner classes by resource type name.
            Map<String, StringBuilder> types = new TreeMap<>();
            // Only symbols that also appear in the app's R.txt are written, each with the app's
            // id.
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 3) continue;
                String v = ids.get(f[1] + " " + f[2]);
                if (v == null) continue;
                int sp = v.indexOf(' ');
                // For the R.txt example above, the field reads public static int app_name =
                // 0x7f0b0001; inside the inner class string.
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static ").append(v.substring(0, sp)).append(' ').append(f[2]).append(" = ")
                        .append(v.substring(sp + 1)).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> e : types.entrySet())
                src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
            src.append("}\n");
            // The file sits beside aapt's own R.java, in the folder that matches the package.
            Path out = target.resolve("generated-sources/aapt/" + pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, src.toString().getBytes("UTF-8"));
        }
    }

    static void writeTestConfig() throws IOException {
        // The paths are made absolute so the properties do not depend on the tests' working
        // directory.
        Path out = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(out.getParent());
        Files.write(out, ("# written by build-tools/AndroidPrep.java; read by Robolectric's DefaultManifestFactory\n"
                + "android_resource_apk=" + target.resolve("android/resources.ap_").toAbsolutePath() + "\n"
                + "android_merged_manifest=" + Paths.get(arg.get("manifest")).toAbsolutePath() + "\n"
                + "android_custom_package=" + arg.get("package") + "\n").getBytes("UTF-8"));
    }
}
