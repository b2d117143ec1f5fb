#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): lays out the AARs and compiles the resources.

- Each AAR's classes go to target/classes (test-scope AARs to target/test-classes).
- Each AAR's res/ is copied with `<id name="x"/>` rewritten to `<item type="id" name="x"/>`, which
  Debian's aapt (v1) needs.
- values/public.xml, generated from the committed R.java, pins every app resource to R.java's id.
- aapt compiles it all into target/resources.ap_ and writes the libraries' R classes to
  target/generated-sources/r; the app's own R is the committed R.java.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = sys.argv[1] if len(sys.argv) > 1 else os.path.join(BASE, "target")
APP = "com.minelix.two.factor.generate.secure.code"
RES = os.path.join(BASE, "src", "main", "res")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
R_JAVA = os.path.join(BASE, "src", "main", "java", *APP.split("."), "R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
VALUE_TAG = r'<(string-array|integer-array|array|string|color|style|dimen|attr|bool|integer|plurals|drawable|item type="id")\b[^>]*?\bname="([^"]+)"'
FILE_TYPES = {"anim", "drawable", "layout", "menu", "raw", "mipmap", "font", "xml", "animator", "color"}


def unpack(aar_dir, classes_dir, work):
    """Returns [(res folder, manifest package)] of the AARs in aar_dir."""
    found = []
    if not os.path.isdir(aar_dir):
        return found
    os.makedirs(classes_dir, exist_ok=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            jars = [n for n in aar.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for jar in jars:
                path = os.path.join(work, name + "-" + os.path.basename(jar))
                with open(path, "wb") as f:
                    f.write(aar.read(jar))
                with zipfile.ZipFile(path) as classes:
                    for entry in classes.namelist():
                        if entry.endswith(".class"):
                            classes.extract(entry, classes_dir)
            res_entries = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")]
            package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
            if not res_entries:
                continue
            res_dir = os.path.join(work, "res-" + name[:-4])
            for entry in res_entries:
                target = os.path.join(res_dir, entry[4:])
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = aar.read(entry)
                if entry.endswith(".xml") and "/values" in entry:
                    data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                with open(target, "wb") as f:
                    f.write(data)
            found.append((res_dir, package))
    return found


def app_resources():
    """{(type, R name): resource name} of what src/main/res defines."""
    have = {}
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for file in os.listdir(path):
            full = os.path.join(path, file)
            if kind in FILE_TYPES:
                name = file.split(".")[0]
                have[(kind, name)] = name
            if file.endswith(".xml"):
                text = open(full, encoding="utf-8").read()
                for ident in re.findall(r'@\+id/(\w+)', text):
                    have[("id", ident)] = ident
                if kind == "values":
                    for tag, name in re.findall(VALUE_TAG, text):
                        res_type = {"string-array": "array", "integer-array": "array", 'item type="id"': "id"}.get(tag, tag)
                        have[(res_type, name.replace(".", "_"))] = name
    return have


def library_types(res_dirs):
    """{type: a resource name of it} of the types that the libraries define."""
    found = {}
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            kind = folder.split("-")[0]
            path = os.path.join(res, folder)
            for file in sorted(os.listdir(path)):
                if kind != "values":
                    found.setdefault(kind, file.split(".")[0])
                elif kind == "values":
                    text = open(os.path.join(path, file), encoding="utf-8").read()
                    for tag, name in re.findall(VALUE_TAG, text):
                        res_type = {"string-array": "array", "integer-array": "array", 'item type="id"': "id"}.get(tag, tag)
                        if ":" not in name:
                            found.setdefault(res_type, name)
    return found


def public_xml(out_dir, lib_res_dirs):
    """Pins each app resource to R.java's id. aapt v1 wants attr as type 1 or type 1 left empty,
    so every type is pinned and type 1 stays empty; anim, type 1 for aapt2, is type 2 here."""
    have = app_resources()
    text = open(R_JAVA, encoding="utf-8").read()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    type_ids, taken, pinned = {}, {}, set()
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)private \1\(\)", text, re.S):
        if kind == "styleable":
            continue
        for name, value in re.findall(r"public static int (\w+) = (\d+);", body):
            type_ids[kind] = (int(value) >> 16) & 0xFF
            taken.setdefault(kind, set()).add(int(value) & 0xFFFF)
            if kind == "id":
                lines.append('    <item type="id" name="%s"/>' % name)
                have[(kind, name)] = name
            if (kind, name) in have:
                pinned.add(kind)
                lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, have[(kind, name)], int(value)))
    free = (i for i in range(2, 0x100) if i not in type_ids.values())
    for kind, name in sorted(library_types(lib_res_dirs).items()):
        if kind not in pinned:
            type_ids.setdefault(kind, next(free))
            entry = min(set(range(0x10000)) - taken.get(kind, set()))
            lines.append('    <public type="%s" name="%s" id="0x7f%02x%04x"/>' % (kind, name, type_ids[kind], entry))
    lines.append("</resources>")
    os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
    with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    work = os.path.join(T, "aar-work")
    gen = os.path.join(T, "generated-sources", "r")
    pub = os.path.join(T, "public-res")
    for path in (work, gen, pub):
        shutil.rmtree(path, ignore_errors=True)
        os.makedirs(path)
    libs = unpack(os.path.join(T, "aars"), os.path.join(T, "classes"), work)
    libs += unpack(os.path.join(T, "test-aars"), os.path.join(T, "test-classes"), work)
    public_xml(pub, [d for d, _ in libs])
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", pub, "-S", RES]
    for res_dir, _ in libs:
        cmd += ["-S", res_dir]
    packages = sorted({p for _, p in libs if p != APP})
    cmd += ["-I", FRAMEWORK, "-A", os.path.join(BASE, "src", "main", "assets"),
            "-F", os.path.join(T, "resources.ap_"), "-J", gen, "--extra-packages", ":".join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit(result.returncode)
    shutil.rmtree(os.path.join(gen, *APP.split(".")), ignore_errors=True)


if __name__ == "__main__":
    main()
