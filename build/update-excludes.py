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
TEST = 'src/test/java/'


def classpath(scope):
    cp_file = os.path.join(tempfile.mkdtemp(), 'cp.txt')
    subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file,
                    '-Dmdep.includeScope=' + scope], check=True, stdout=subprocess.DEVNULL)
    return open(cp_file).read().strip()


def sort_out(candidates, fixed, cp, root):
    """Takes the files with errors out of candidates until the rest compiles; returns (out, classes)."""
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
            return excluded, out
        if bad - set(candidates):
            sys.stderr.write(r.stdout + r.stderr)
            raise SystemExit(1)
        excluded |= bad


def write_list(pom, marker, root, excluded):
    lines = ''.join('            <exclude>%s</exclude>\n' % f[len(root):] for f in sorted(excluded))
    return re.sub(r'(<!-- %s-BEGIN -->\n).*?([ \t]*<!-- %s-END -->)' % (marker, marker),
                  lambda m: m.group(1) + lines + m.group(2), pom, flags=re.S)


def main():
    os.chdir(ROOT)
    found = subprocess.run(['find', SRC, 'stubs', 'target/generated-sources/r', '-name', '*.java'],
                           capture_output=True, text=True).stdout.split()
    fixed = [f for f in found if not f.startswith(SRC)]
    candidates = sorted(f for f in found if f.startswith(SRC))
    excluded, classes = sort_out(candidates, fixed, 'target/aar-classes' + os.pathsep + classpath('compile'), SRC)
    tests = sorted(subprocess.run(['find', TEST, '-name', '*.java'], capture_output=True, text=True).stdout.split())
    test_cp = os.pathsep.join([classes, 'target/aar-classes', classpath('test')])
    tests_out, _ = sort_out(tests, [], test_cp, TEST)
    pom = open('pom.xml').read()
    pom = write_list(pom, 'EXCLUDES', SRC, excluded)
    pom = write_list(pom, 'TEST-EXCLUDES', TEST, tests_out)
    open('pom.xml', 'w').write(pom)
    print('in the build: %d, excluded: %d; tests in: %d, waiting: %d'
          % (len(candidates) - len(excluded), len(excluded), len(tests) - len(tests_out), len(tests_out)))
    return 0


if __name__ == '__main__':
    sys.exit(main())
