#!/usr/bin/env python3
"""Rewrites the build's list of Java files that don't compile yet (pom.xml, EXCLUDES-BEGIN/END).

Run after `mvn generate-sources` (so target/ holds the libraries' classes and R), never while
another Maven build runs in this checkout. It compiles every
file of src/main/java with javac, takes out the files with errors, and again, until what is left
compiles by itself: those files are the build, the rest goes on the list.
"""
import os
import re
import subprocess
import sys
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = 'src/main/java/'


def main():
    os.chdir(ROOT)
    cp_file = os.path.join(tempfile.mkdtemp(), 'cp.txt')
    subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file,
                    '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
    cp = 'target/aar-classes' + os.pathsep + open(cp_file).read().strip()
    found = subprocess.run(['find', SRC, 'stubs', 'target/generated-sources/r', '-name', '*.java'],
                           capture_output=True, text=True).stdout.split()
    fixed = [f for f in found if not f.startswith(SRC)]
    candidates = sorted(f for f in found if f.startswith(SRC))
    excluded = set()
    while True:
        files = [f for f in candidates if f not in excluded] + fixed
        listing = os.path.join(tempfile.mkdtemp(), 'files.txt')
        open(listing, 'w').write('\n'.join(files))
        out = tempfile.mkdtemp()
        r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                            '-XDshould-stop.ifError=FLOW', '-implicit:none', '-sourcepath', '', '-d', out,
                            '-cp', cp, '@' + listing], capture_output=True, text=True)
        bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M))
        if not bad:
            break
        if bad - set(candidates):
            sys.stderr.write(r.stdout + r.stderr)
            return 1
        excluded |= bad
    lines = ''.join('            <exclude>%s</exclude>\n' % f[len(SRC):] for f in sorted(excluded))
    pom = open('pom.xml').read()
    pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)',
                 lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    print('in the build: %d, excluded: %d' % (len(candidates) - len(excluded), len(excluded)))
    return 0


if __name__ == '__main__':
    sys.exit(main())
