#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (see ../shared/ANDROID-BUILD.md).

usage: android.py main|test <target dir> <framework-res.apk>

main: unpacks the classes of every AAR in <target>/aar/main into <target>/classes, then links the
      app's resources and the AARs' resources in one Debian aapt run: R.java for the app and each
      library goes to <target>/generated-sources/r, the linked resources to <target>/resources.ap_.
test: unpacks the classes of the test-only AARs in <target>/aar/test into <target>/test-classes.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile


def unpack_classes(aar, out):
    """Copies the classes (and Kotlin module files) of an AAR's jars into out."""
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                for entry in jar.namelist():
                    if entry.endswith("/") or entry.upper() == "META-INF/MANIFEST.MF":
                        continue
                    if entry.startswith("META-INF/") and not entry.endswith(".kotlin_module"):
                        continue
                    dest = os.path.join(out, entry)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, "wb") as f:
                        f.write(jar.read(entry))


def unpack_res(aar, work):
    """Extracts an AAR's res/ into work/<name>/res, made readable by aapt v1; returns (res dir, package)."""
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        entries = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not entries:
            return None, package
        root = os.path.join(work, name)
        for entry in entries:
            data = z.read(entry)
            if entry.startswith("res/values") and entry.endswith(".xml"):
                text = data.decode("utf-8")
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = "\n".join(l for l in text.split("\n") if '<attr name="android:lStar"' not in l)
                data = text.encode("utf-8")
            dest = os.path.join(root, entry)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as f:
                f.write(data)
    return os.path.join(root, "res"), package


def main():
    mode, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
    aar_dir = os.path.join(target, "aar", mode)
    aars = sorted(os.path.join(aar_dir, n) for n in os.listdir(aar_dir) if n.endswith(".aar")) \
        if os.path.isdir(aar_dir) else []
    classes = os.path.join(target, "classes" if mode == "main" else "test-classes")
    for aar in aars:
        unpack_classes(aar, classes)
    if mode != "main":
        return

    work = os.path.join(target, "aar-res")
    shutil.rmtree(work, ignore_errors=True)
    res_dirs, packages = [], []
    for aar in aars:
        res, package = unpack_res(aar, work)
        if res:
            res_dirs.append(res)
        if package not in packages:
            packages.append(package)
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["-I", framework, "--custom-package", "ng.mimu.player",
            "--extra-packages", ":".join(packages), "-J", gen,
            "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)


if __name__ == "__main__":
    main()
