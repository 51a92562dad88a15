#!/usr/bin/env python3
"""Build step run by libs/pom.xml (from the project root).

1. Merges the classes of every fetched AAR (libs/target/aar) into libs/target/android-libs.jar.
2. Copies each AAR's res with the changes Debian's aapt needs (BUILD-NOTES.md), then runs aapt over
   src/main/res and them: R for the app, for every library package and for the packages that the
   code names bare R in (libs/target/r.jar), and the resource package Robolectric loads
   (libs/target/resources.ap_, found through libs/target/test-config).
3. Links into app/target/build-src every file of src/main/java and stubs/ except those that the
   README lists under "Not yet in the build" and stubs/robolectric, which compiles with the tests.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "libs", "target")
AAR = os.path.join(T, "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose files use a bare R of their own package.
OWN_R_PACKAGES = ["com.melvovio.subscription.library", "com.melvovio.advertising.adlogs",
                  "com.melvovio.notifications", "app.departures.ui"]


def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout[-20000:] + r.stderr[-20000:])
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r


def tree_hash(*paths):
    h = hashlib.sha1()
    for p in paths:
        if os.path.isfile(p):
            h.update(p.encode()); h.update(open(p, "rb").read())
            continue
        for d, dirs, files in sorted(os.walk(p)):
            dirs.sort()
            for f in sorted(files):
                fp = os.path.join(d, f)
                h.update(fp.encode()); h.update(open(fp, "rb").read())
    return h.hexdigest()


def unpack_aars():
    """Unpacks res and manifest, merges classes; returns [(package, res dir)]."""
    libs = []
    merged = os.path.join(T, "android-libs.jar")
    aars = sorted(f for f in os.listdir(AAR) if f.endswith(".aar"))
    stamp = os.path.join(T, "aar.stamp")
    key = " ".join(aars)
    fresh = os.path.exists(merged) and os.path.exists(stamp) and open(stamp).read() == key
    seen = set()
    out = None if fresh else zipfile.ZipFile(merged + ".tmp", "w", zipfile.ZIP_DEFLATED)
    for f in aars:
        name = f[:-4]
        x = os.path.join(T, "aar-x", name)
        with zipfile.ZipFile(os.path.join(AAR, f)) as z:
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            has_res = any(n.startswith("res/") and not n.endswith("/") for n in z.namelist())
            if has_res and not fresh:
                shutil.rmtree(x, ignore_errors=True)
                for n in z.namelist():
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, x)
            if out is not None:
                jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
                for j in jars:
                    tmp = os.path.join(T, "tmp.jar")
                    with open(tmp, "wb") as fh:
                        fh.write(z.read(j))
                    with zipfile.ZipFile(tmp) as cj:
                        for e in cj.infolist():
                            if e.filename in seen or e.filename.endswith("/"):
                                continue
                            seen.add(e.filename)
                            out.writestr(e, cj.read(e))
            libs.append((pkg, os.path.join(x, "res") if has_res else None))
    if out is not None:
        out.close()
        os.replace(merged + ".tmp", merged)
        open(stamp, "w").write(key)
    return libs, fresh


def fix_res(src, dst):
    """Copies a library's res with the changes that Debian's aapt needs."""
    macros = {}
    for d, _, files in os.walk(src):
        for f in files:
            if f.endswith(".xml") and os.path.basename(d).startswith("values"):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(d, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2)
    for d, _, files in os.walk(src):
        folder = os.path.basename(d)
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) >= 31:
            continue
        for f in files:
            sp = os.path.join(d, f)
            dp = os.path.join(dst, os.path.relpath(sp, src))
            os.makedirs(os.path.dirname(dp), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(sp, dp)
                continue
            s = open(sp, encoding="utf-8").read()
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
            s = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
            if folder.startswith("values"):
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                           r'<item type="dimen" name="\1" format="fraction">\2</item>', s)

                def styleable(m):
                    seen = set()

                    def attr(a):
                        n = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                        if n in seen:
                            return ""
                        seen.add(n)
                        t = a.group(0)
                        if n.startswith("android:"):
                            t = re.sub(r'\s+format="[^"]*"', "", t)
                        return t
                    return re.sub(r'<attr\b[^>]*?/>', attr, m.group(0))
                s = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, s, flags=re.S)
            else:
                s = s.replace('"@id/', '"@+id/')
            open(dp, "w", encoding="utf-8").write(s)


def lstar_apk():
    apk = os.path.join(T, "lstar.apk")
    if os.path.exists(apk):
        return apk
    d = os.path.join(T, "lstar")
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, "res", "values", "attrs.xml"), "w").write(
        '<resources>\n  <attr name="lStar" format="float"/>\n'
        '  <public type="attr" name="lStar" id="0x0101064c"/>\n</resources>\n')
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
         "-S", os.path.join(d, "res"), "-F", apk])
    return apk


def resources(libs, fresh):
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(ROOT, "src", "main", "res")
    res_dirs = []
    for pkg, res in libs:
        if res is None:
            continue
        fixed = res + "-aapt"
        if not fresh or not os.path.exists(fixed):
            shutil.rmtree(fixed, ignore_errors=True)
            fix_res(res, fixed)
        res_dirs.append(fixed)
    packages = []
    for p in [pkg for pkg, _ in libs] + OWN_R_PACKAGES:
        if p not in packages and p != "uk.co.teldera.isubway":
            packages.append(p)
    ap = os.path.join(T, "resources.ap_")
    rjar = os.path.join(T, "r.jar")
    stamp = os.path.join(T, "res.stamp")
    assets = os.path.join(ROOT, "src", "main", "assets")
    key = tree_hash(manifest, app_res, assets) + " ".join(res_dirs) + ":".join(packages)
    if fresh and os.path.exists(rjar) and os.path.exists(stamp) and open(stamp).read() == key:
        return ap
    gen = os.path.join(T, "r-src")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        # Robolectric reads the app's assets from the resource package, not from the folder.
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-I", lstar_apk(), "-J", gen, "--extra-packages", ":".join(packages), "-F", ap]
    run(cmd)
    classes = os.path.join(T, "r-classes")
    shutil.rmtree(classes, ignore_errors=True)
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    run(["javac", "-J-Xmx2g", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-d", classes] + sources)
    if os.path.exists(rjar):
        os.remove(rjar)
    shutil.make_archive(rjar[:-4], "zip", classes)
    os.replace(rjar[:-4] + ".zip", rjar)
    open(stamp, "w").write(key)
    return ap


def test_config(ap):
    d = os.path.join(T, "test-config", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
        "android_custom_package=uk.co.teldera.isubway\n" % (
            os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), ap,
            os.path.join(ROOT, "src", "main", "assets")))


def left_out():
    text = open(os.path.join(ROOT, "README.md"), encoding="utf-8").read()
    m = re.search(r"^## Not yet in the build\n(.*?)(?=^## |\Z)", text, re.S | re.M)
    return set(re.findall(r"^- `([^`]+)`", m.group(1), re.M)) if m else set()


def link_sources():
    out = os.path.join(ROOT, "app", "target", "build-src")
    shutil.rmtree(out, ignore_errors=True)
    skip = left_out()
    for base in (os.path.join(ROOT, "src", "main", "java"), os.path.join(ROOT, "stubs")):
        for d, dirs, files in os.walk(base):
            if d == os.path.join(ROOT, "stubs"):
                dirs.remove("robolectric")
            for f in files:
                sp = os.path.join(d, f)
                rel = os.path.relpath(sp, base)
                if base.endswith("java") and rel in skip:
                    continue
                dp = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dp), exist_ok=True)
                os.symlink(sp, dp)


if __name__ == "__main__":
    libs, fresh = unpack_aars()
    test_config(resources(libs, fresh))
    link_sources()
