#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Unpacks every .aar library that Maven resolved: its classes go into target/classes so that javac
and the tests see them (and into target/aar-classes), its res/ is compiled together with src/main/res by Debian's aapt, which
writes R.java for the app and each library, and a resource apk. Last, it writes the
test_config.properties that hands the manifest and the resource apk to Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.lanralin.snapmobileandroid'


def fix_values(text):
    # aapt 1 doesn't know <id name=".."/>, <macro>, the API 31 attribute android:lStar, nor a
    # format given again to a framework attribute.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    return ''.join(l for l in text.splitlines(True) if 'android:lStar' not in l)


def expand_macros(text, macros):
    """Puts each @macro/x reference's value in its place (aapt 1 has no macros)."""
    def expand(m):
        return re.sub(r'@macro/([\w.]+)', expand, macros[m.group(1)])
    return re.sub(r'@macro/([\w.]+)', expand, text)


def unpack(aar, out_res, classes):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for entry in names:
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                extract_jar(z.read(entry), classes)
        manifest = z.read('AndroidManifest.xml').decode('utf-8') if 'AndroidManifest.xml' in names else ''
        package = re.search(r'package="([^"]+)"', manifest)
        # Folders for API 30 and later need a framework newer than Debian's (API 29).
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')
               and not re.search(r'-v(3\d|[4-9]\d)\b', n.split('/')[1])]
        if not res or not package:
            return None
        dest = os.path.join(out_res, name)
        macros = {}
        for entry in res:
            if entry.endswith('.xml') and '/values' in entry:
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(entry).decode('utf-8')))
        for entry in res:
            data = z.read(entry)
            if entry.endswith('.xml'):
                text = expand_macros(data.decode('utf-8'), macros)
                if '/values' in entry:
                    text = fix_values(text)
                elif entry.startswith('res/layout'):
                    # aapt 1 wants an id declared before a reference to it.
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode('utf-8')
            path = os.path.join(dest, entry[len('res/'):])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)
        return dest, package.group(1)


def extract_jar(data, classes):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith('.class') and not entry.startswith('META-INF/'):
                path = os.path.join(classes, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(jar.read(entry))


def main():
    paths = open(os.path.join(TARGET, 'artifact-paths.txt')).read().strip().split(os.pathsep)
    aars = sorted(p for p in paths if p.endswith('.aar'))
    # The libraries' classes alone stand in target/aar-classes (build/update-excludes.py compiles
    # against them); a copy goes into target/classes for javac and the tests.
    classes = os.path.join(TARGET, 'aar-classes')
    shutil.rmtree(classes, ignore_errors=True)
    out_res = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(out_res, ignore_errors=True)
    libs = [r for r in (unpack(a, out_res, classes) for a in aars) if r]
    shutil.copytree(classes, os.path.join(TARGET, 'classes'), dirs_exist_ok=True)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res, _ in libs:
        cmd += ['-S', res]
    packages = sorted({p for _, p in libs if p != APP_PACKAGE})
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        return result.returncode
    # Code reading android:lStar (dropped above) gets the index of the library's own lStar, which
    # stands in the same styleable.
    for folder, _, names in os.walk(gen):
        for name in names:
            path = os.path.join(folder, name)
            text = open(path).read()
            fixed = re.sub(r'(\n\s*public static (?:final )?int )(\w+)_lStar( ?= ?\d+;)',
                           lambda m: m.group(0) + ('' if m.group(2) + '_android_lStar' in text
                                                   else m.group(1) + m.group(2) + '_android_lStar' + m.group(3)),
                           text)
            if fixed != text:
                open(path, 'w').write(fixed)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)
    return 0


if __name__ == '__main__':
    sys.exit(main())
