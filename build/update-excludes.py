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


def kotlin_classes(cp):
    """Compiles the .kt files (reading the Java sources beside them) so that Java callers see them."""
    kts = subprocess.run(['find', SRC, '-name', '*.kt'], capture_output=True, text=True).stdout.split()
    if not kts:
        return ''
    m2 = os.path.expanduser('~/.m2/repository/org/jetbrains/')
    jars = [m2 + j for j in ('kotlin/kotlin-compiler/2.0.21/kotlin-compiler-2.0.21.jar',
                             'kotlin/kotlin-stdlib/2.0.21/kotlin-stdlib-2.0.21.jar',
                             'kotlin/kotlin-script-runtime/2.0.21/kotlin-script-runtime-2.0.21.jar',
                             'kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
                             'intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
                             'kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar',
                             'annotations/13.0/annotations-13.0.jar')]
    out = tempfile.mkdtemp()
    r = subprocess.run(['java', '-Xmx3g', '-cp', os.pathsep.join(jars), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                        '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn', '-Xskip-metadata-version-check', '-d', out, '-cp', cp,
                        SRC, 'stubs', 'target/generated-sources/r'], capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        raise SystemExit(1)
    return out + os.pathsep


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
    main_cp = 'target/aar-classes' + os.pathsep + classpath('compile')
    kotlin = kotlin_classes(main_cp)
    excluded, classes = sort_out(candidates, fixed, kotlin + main_cp, SRC)
    tests = sorted(subprocess.run(['find', TEST, '-name', '*.java'], capture_output=True, text=True).stdout.split())
    test_cp = kotlin + os.pathsep.join([classes, 'target/aar-classes', classpath('test')])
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
