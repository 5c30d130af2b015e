#!/usr/bin/env python3
"""Makes R and the binary resources with Debian's aapt.

src/main/res is copied to target/res, with values/public.xml added: each resource that
build/R.java (the first commit's R) names, and that res defines, keeps the id R.java gives it
(every id of R.java is declared, so that it can be public). aapt then writes R.java under
target/generated-sources/r and the resource table target/resources.ap_.
Each AAR named after the framework (a library served only as an AAR) adds its resources, and aapt
writes an R for its package too.
Usage: python3 build/aapt.py FRAMEWORK_RES_APK [LIBRARY.aar ...]
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src_res = os.path.join(root, "src/main/res")
res = os.path.join(root, "target/res")
gen = os.path.join(root, "target/generated-sources/r")

ids = {}
kind = None
for line in open(os.path.join(root, "build/R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 0)

shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res)
packages = []
for aar in sys.argv[2:]:
    with zipfile.ZipFile(aar) as z:
        packages.append(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
        for name in z.namelist():
            if name.startswith("res/") and not name.endswith("/"):
                folder, file = name[4:].split("/", 1)
                if folder.startswith("values"):
                    file = packages[-1].replace(".", "_") + "_" + file
                os.makedirs(os.path.join(res, folder), exist_ok=True)
                with open(os.path.join(res, folder, file), "wb") as out:
                    out.write(z.read(name))

VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "integer": "integer",
               "bool": "bool", "plurals": "plurals", "array": "array", "string-array": "array",
               "integer-array": "array", "attr": "attr", "drawable": "drawable", "fraction": "fraction"}
defined = set()
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        if kind != "values":
            defined.add((kind if kind != "mipmap" else "mipmap", name.split(".")[0]))
            continue
        for el in ET.parse(os.path.join(res, folder, name)).getroot():
            if el.tag == "declare-styleable":
                defined.update(("attr", a.get("name")) for a in el if a.get("format") or len(a))
            elif el.tag == "item":
                defined.add((el.get("type"), el.get("name")))
            elif el.tag in VALUE_TYPES:
                defined.add((VALUE_TYPES[el.tag], el.get("name")))

with open(os.path.join(res, "values", "public_ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name) in sorted(ids):
        if kind == "id" and ("id", name) not in defined:
            f.write('    <item type="id" name="%s"/>\n' % name)
            defined.add(("id", name))
    f.write("</resources>\n")
# types that R.java lacks get type ids after its own, so that none takes a type id that R.java gives
NEW_TYPES = ["color", "menu", "bool", "raw", "mipmap", "fraction", "animator"]
old_types = set(kind for kind, name in ids)
for kind, name in sorted(defined):
    if kind in NEW_TYPES and kind not in old_types:
        number = sum(1 for k, n in ids if k == kind)
        ids[(kind, name)] = 0x7f000000 | (0x10 + NEW_TYPES.index(kind)) << 16 | number
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if (kind, name) in defined:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
    f.write("</resources>\n")

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
       "-S", res, "-I", sys.argv[1], "-J", gen, "-F", os.path.join(root, "target/resources.ap_")]
if packages:
    cmd += ["--extra-packages", ":".join(packages)]
assets = os.path.join(root, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
status = subprocess.call(cmd)
# the project keeps its own Manifest.java (the permission names); aapt's copies would repeat it
for folder, _, files in os.walk(gen):
    if "Manifest.java" in files:
        os.remove(os.path.join(folder, "Manifest.java"))
sys.exit(status)
