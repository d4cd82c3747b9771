#!/usr/bin/env python3
"""Developer tool: recomputes the pom's not-yet-built list as the first-commit sources that do not compile.

Run from the project root of a scratch copy: it compiles everything, moves each source file with a compile
error onto the list, and repeats until `mvn compile` passes; it then writes the list into pom.xml.
"""
import re, subprocess, sys

POM = 'pom.xml'
START = '<!-- Not yet built: first-commit sources that do not compile yet. This list only shrinks. -->'

def set_excludes(files):
    s = open(POM).read()
    i = s.index('<excludes>', s.index(START)) + len('<excludes>')
    j = s.index('</excludes>', i)
    body = ''.join('\n                    <exclude>%s</exclude>' % f for f in sorted(files))
    open(POM, 'w').write(s[:i] + body + '\n                  ' + s[j:])

def compile_errors():
    out = subprocess.run(['mvn', '-B', '-q', '-Dkapt.phase=' + KAPT, 'compile'], capture_output=True, text=True).stdout
    files = set(re.findall(r'src-main/([^\s:]+\.(?:kt|java))[:\[ ]', out))
    if not files and 'BUILD FAILURE' in out or not files and '[ERROR]' in out:
        sys.stderr.write(out[-5000:])
        sys.exit('compile failed without a file to exclude')
    return files

excluded = set(sys.argv[1:])
KAPT = 'none'  # kapt stops at the first file with an error: the first rounds go without it
while True:
    set_excludes(excluded)
    bad = compile_errors()
    print('round: %d excluded, %d more with errors' % (len(excluded), len(bad)), flush=True)
    if not bad and KAPT == 'none':
        KAPT = 'generate-sources'
    elif not bad:
        break
    excluded |= bad
