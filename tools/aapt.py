#!/usr/bin/env python3
"""Build step, run by Maven in generate-sources (see pom.xml).

javac, kotlinc and the JVM can't read an .aar: this unpacks each library .aar that
maven-dependency-plugin copied to target/aars, puts its classes into target/classes,
compiles the app's and the libraries' resources with Debian's aapt into
target/resources.ap_ (which Robolectric reads), and writes R.java for the app and for
each library package, with the app's final ids, to target/generated-sources/r.
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TARGET = 'target'
R_DIR = os.path.join(TARGET, 'generated-sources', 'r')


def unpack(aar):
    """Unzips one .aar (once) and its jars into target/classes; answers its folder."""
    folder = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
    stamp = os.path.join(folder, '.unpacked')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        for values in glob.glob(os.path.join(folder, 'res', 'values*', '*.xml')):
            with open(values, encoding='utf-8') as fh:
                text = fh.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            if fixed != text:
                with open(values, 'w', encoding='utf-8') as fh:
                    fh.write(fixed)
        open(stamp, 'w').close()
    for jar in [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(TARGET, 'classes'),
                             [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    return folder


def symbols(r_txt):
    """Reads an R.txt into {(type, name): (java type, value)}."""
    table = {}
    with open(r_txt, encoding='utf-8') as fh:
        for line in fh:
            parts = line.split(' ', 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, names, app):
    """Writes package.R with the given (type, name) symbols, valued as in the app's R.txt."""
    types = {}
    for key in sorted(names):
        if key in app:
            types.setdefault(key[0], []).append((key[1],) + app[key])
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind in sorted(types):
        lines.append('  public static final class %s {' % kind)
        for name, java_type, value in types[kind]:
            if java_type == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(R_DIR, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as fh:
        fh.write('\n'.join(lines) + '\n')


def main():
    res_dirs, libraries = [], {}
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        folder = unpack(aar)
        res = os.path.join(folder, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        r_txt = os.path.join(folder, 'R.txt')
        with open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8') as fh:
            package = re.search(r'package="([^"]+)"', fh.read()).group(1)
        if os.path.exists(r_txt):
            libraries.setdefault(package, set()).update(symbols(r_txt))
    os.makedirs(R_DIR, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for res in res_dirs:
        command += ['-S', res]
    command += ['-A', 'src/main/assets', '-I', FRAMEWORK, '-J', R_DIR,
                '-F', os.path.join(TARGET, 'resources.ap_'), '--output-text-symbols', TARGET]
    subprocess.run(command, check=True)
    app = symbols(os.path.join(TARGET, 'R.txt'))
    for package, names in libraries.items():
        write_r(package, names, app)


if __name__ == '__main__':
    main()
