#!/usr/bin/env python3
"""Android's build steps that Maven has no plugin for, run by pom.xml before compiling.

1. Unpacks the AARs that copy-dependencies left in target/aar-main and target/aar-test: their
   classes go into target/classes (test AARs into target/test-classes), their res is kept for aapt.
2. Links the app's res and every AAR's res with Debian's aapt into target/resources.apk, pinning
   each resource that the committed R classes name to the id they give it (public.xml).
3. Writes an R class for every other library package from its R.txt, with the linked ids.
4. Writes com/android/tools/test_config.properties for Robolectric.

Usage: android_res.py <project dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
COMMITTED_R = ["src/main/java/com/alridex/slimefluids/R.java", "src/main/java/androidx/recyclerview/R.java"]
TRANSLATION = re.compile(r"^[a-z]+-([a-z]{2,3}|b\+[^-]+)(-r[A-Z]{2})?(-|$)")

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
work = os.path.join(target, "android")


def run(*cmd):
    proc = subprocess.run(cmd, capture_output=True, text=True)
    if proc.returncode != 0:
        sys.exit("%s failed:\n%s%s" % (cmd[0], proc.stdout, proc.stderr))
    return proc.stdout


def unpack(aar_dir, classes_dir):
    """Unpacks each AAR, copies its jars' classes into classes_dir; returns (package, dir) pairs."""
    libs = []
    if not os.path.isdir(aar_dir):
        return libs
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        out = os.path.join(work, "aar", name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            aar.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs_dir = os.path.join(out, "libs")
        if os.path.isdir(libs_dir):
            jars += [os.path.join(libs_dir, j) for j in os.listdir(libs_dir) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry != "META-INF/MANIFEST.MF" and not entry.endswith("/"):
                            z.extract(entry, classes_dir)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        libs.append((re.search(r'package="([^"]+)"', manifest).group(1), out))
    return libs


def fixed_res(lib_dir):
    """Copies an AAR's res without translations, in the forms that aapt 1 reads."""
    src = os.path.join(lib_dir, "res")
    dst = os.path.join(lib_dir, "res-aapt")
    for folder in sorted(os.listdir(src)):
        if TRANSLATION.match(folder):
            continue
        os.makedirs(os.path.join(dst, folder))
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(path, os.path.join(dst, folder, f))
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = re.sub(r"<id name=", '<item type="id" name=', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(os.path.join(dst, folder, f), "w", encoding="utf-8").write(text)
    return dst


def read_symbols(path):
    """R.txt lines as {(type, name): (java type, value)}."""
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def committed_ids():
    """(type, name) -> id of every int field in the committed R classes."""
    ids = {}
    for path in COMMITTED_R:
        kind = None
        for line in open(os.path.join(root, path), encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.search(r"static final int (\w+)\s*=\s*(\d+);", line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def link(res_dirs, apk, symbols_dir):
    os.makedirs(symbols_dir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(root, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-F", apk, "-J", symbols_dir, "--output-text-symbols", symbols_dir]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for res in res_dirs:
        cmd += ["-S", res]
    run(*cmd)
    return read_symbols(os.path.join(symbols_dir, "R.txt"))


def scanned(res_dirs):
    """(type, name) of the resources that the res folders surely define, read without aapt."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            for f in os.listdir(os.path.join(res, folder)):
                if kind != "values":
                    found.add((kind, f.split(".")[0]))
                    continue
                text = open(os.path.join(res, folder, f), encoding="utf-8").read()
                for tag, attrs in re.findall(r"<(\w[\w-]*)((?:\s+[\w:]+=\"[^\"]*\")*)\s*/?>", text):
                    name = re.search(r'\bname="([^"]+)"', attrs)
                    item = re.search(r'\btype="([^"]+)"', attrs)
                    kind_of = {"string-array": "array", "integer-array": "array", "array": "array",
                               "declare-styleable": "styleable"}.get(tag, tag)
                    if tag == "item" and item:
                        kind_of = item.group(1)
                    if name and kind_of in ("attr", "bool", "color", "dimen", "integer", "string",
                                            "style", "array", "plurals", "fraction", "drawable", "id") \
                            and not name.group(1).startswith("android:"):
                        found.add((kind_of, name.group(1)))
    return found


def public_xml(defined, pins, path, names=None):
    """Pins every committed id that is defined; every type gets its committed type id, or a free
    one, never 0x01, which aapt keeps for attr."""
    lines = []
    committed_types = {k: (rid >> 16) & 0xff for (k, _), rid in pins.items()}
    pinned = set()
    for (kind, name), rid in sorted(pins.items()):
        if (kind, name) in defined:
            # R.txt writes a style's dots as underscores; public.xml needs the real name.
            real = (names or {}).get((kind, name), name)
            if kind == "id":
                lines.append('<item type="id" name="%s"/>' % name)
            lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, real, rid))
            pinned.add(kind)
    free = iter(t for t in range(2, 0x100) if t not in committed_types.values())
    for kind in sorted({k for k, _ in defined} - pinned - {"styleable"}):
        first = min(n for k, n in defined if k == kind)
        type_id = committed_types[kind] if kind in committed_types else next(free)
        lines.append('<public type="%s" name="%s" id="0x7f%02x0000"/>' % (kind, first, type_id))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))


def write_r(package, lib_symbols, symbols, out_dir):
    by_kind = {}
    for (kind, name) in sorted(lib_symbols):
        if (kind, name) in symbols:
            java_type, value = symbols[(kind, name)]
            by_kind.setdefault(kind, []).append("        public static %s %s = %s;" % (
                java_type, name, value.replace("{", "new int[] {") if java_type == "int[]" else value))
    body = "\n".join("    public static final class %s {\n%s\n    }" % (k, "\n".join(v))
                     for k, v in sorted(by_kind.items()))
    folder = os.path.join(out_dir, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n%s\n}\n" % (package, body))


def main():
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    main_libs = unpack(os.path.join(target, "aar-main"), os.path.join(target, "classes"))
    main_names = {os.path.basename(d) for _, d in main_libs}
    test_libs = [(p, d) for p, d in unpack(os.path.join(target, "aar-test"),
                                           os.path.join(target, "test-classes"))
                 if os.path.basename(d) not in main_names]
    res_dirs = [os.path.join(root, "src/main/res")]
    res_dirs += [fixed_res(d) for _, d in main_libs if os.path.isdir(os.path.join(d, "res"))]

    pins = os.path.join(work, "pins")
    sure = scanned(res_dirs)
    public_xml(sure, {}, os.path.join(pins, "values", "public.xml"))
    first = link([pins] + res_dirs, os.path.join(work, "unpinned.apk"), os.path.join(work, "unpinned"))
    names = {(k, n.replace(".", "_")): n for k, n in sure}
    public_xml(first, committed_ids(), os.path.join(pins, "values", "public.xml"), names)
    apk = os.path.join(target, "resources.apk")
    symbols = link([pins] + res_dirs, apk, os.path.join(work, "linked"))
    wrong = ["%s/%s" % k for k, rid in committed_ids().items()
             if k in symbols and int(symbols[k][1], 16) != rid]
    if wrong:
        sys.exit("ids differ from the committed R: " + ", ".join(wrong))

    skip = {"com.alridex.slimefluids", "androidx.recyclerview"}
    out_dir = os.path.join(target, "generated-sources", "library-r")
    shutil.rmtree(out_dir, ignore_errors=True)
    for package, d in main_libs + test_libs:
        r_txt = os.path.join(d, "R.txt")
        if package not in skip and os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            write_r(package, read_symbols(r_txt), symbols, out_dir)
            skip.add(package)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(root, "src/main/AndroidManifest.xml"), apk, "com.alridex.slimefluids"))


main()
