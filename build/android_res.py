#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks every AAR that Maven resolved (dependency:list output) and the numberpicker apklib, compiles all
resources with Debian's aapt v1 into the apk that Robolectric reads, pins the ids that the first commit's
androidx/cardview/R.java holds, writes compact R classes, and puts the AARs' classes on the class path.

usage: android_res.py <basedir> <target dir> <aar list file> <apklib file>
"""
import os
import re
import shutil
import sqlite3
import subprocess
import sys
import zipfile

BASE, TARGET, AAR_LIST, APKLIB = sys.argv[1:5]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src/main/res')
ASSETS = os.path.join(BASE, 'src/main/assets')
DB_SOURCE = os.path.join(BASE, 'src/main/db/app.sql')
FIXED_R = os.path.join(BASE, 'src/main/java/androidx/cardview/R.java')
GEN = os.path.join(TARGET, 'generated-sources/r')
# Packages whose R holds every symbol: the app and the modules whose code imports an R.
APP_PACKAGES = ['com.lorvator.seniors'] + ['com.zentafen.' + m for m in (
    'library', 'main', 'sign', 'contacts', 'message', 'interact', 'room', 'card', 'pay', 'search')]


def unpack(archive, dest):
    stamp = os.path.join(dest, '.stamp')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(archive):
        return
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(archive) as z:
        z.extractall(dest)
    fix_res(os.path.join(dest, 'res'))
    open(stamp, 'w').close()


def fix_res(res):
    """Rewrites the constructs of newer AAR resources that aapt v1 cannot read."""
    if not os.path.isdir(res):
        return
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(root, f)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id\s+name=', '<item type="id" name=', text)
            new = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            if os.path.basename(root).startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def build_db(res):
    """Makes the app's database (R.raw.app) from its readable SQL source."""
    db = os.path.join(res, 'raw/app.db')
    if os.path.exists(db) and os.path.getmtime(db) >= os.path.getmtime(DB_SOURCE):
        return
    os.makedirs(os.path.dirname(db), exist_ok=True)
    if os.path.exists(db):
        os.remove(db)
    connection = sqlite3.connect(db)
    connection.executescript(open(DB_SOURCE, encoding='utf-8').read())
    connection.close()


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)


def read_symbols(path):
    """R.txt lines as {(type, name): (javatype, value)} in file order."""
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def fixed_ids():
    """The ids of the first commit's androidx/cardview/R.java: {(type, name): int}."""
    pins, kind = {}, None
    for line in open(FIXED_R, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and 'class R' not in line:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            pins[(kind, m.group(1))] = int(m.group(2))
    return pins


def aapt(res_dirs, out, extra, public=None):
    """Runs aapt; with `public`, pins that drop the symbols aapt defines only while compiling (layout ids,
    inline drawables) are taken out of it and aapt runs again."""
    os.makedirs(out, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-I', FRAMEWORK, '-J', out, '--output-text-symbols', out] + extra
    for d in res_dirs:
        cmd += ['-S', d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    undefined = set(re.findall(r'Public symbol (\w+)/(\w+) declared here is not defined', result.stderr))
    if result.returncode != 0 and public and undefined:
        lines = open(public, encoding='utf-8').read().split('\n')
        keep = [l for l in lines if not any('type="%s" name="%s"' % u in l for u in undefined)]
        open(public, 'w', encoding='utf-8').write('\n'.join(keep))
        return aapt(res_dirs, out, extra, public)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')


def write_public(first_public, pins, path):
    """Pins every type and entry: the cardview ids where R.java fixes them, the rest packed around them.
    Type 0x01 stays empty, as aapt v1 otherwise aborts with 'First type is not attr!'. The first pass's
    -P file gives the real names (R.txt turns the dots of style names into underscores)."""
    entries = re.findall(r'<public type="(\w+)" name="([^"]+)"', open(first_public, encoding='utf-8').read())
    pins = {(t, n): v for (t, n), v in pins.items()}
    fixed_types = {t: (v >> 16) & 0xff for (t, _), v in pins.items()}
    free = (i for i in range(2, 256) if i not in fixed_types.values())
    type_ids = {}
    for t, _ in entries:
        if t not in type_ids:
            type_ids[t] = fixed_types.get(t) or next(free)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for t in type_ids:
        taken = {v & 0xffff for (pt, _), v in pins.items() if pt == t}
        entry = 0
        for et, name in entries:
            if et != t:
                continue
            value = pins.get((t, re.sub(r'[.:-]', '_', name)))
            if value is None:
                while entry in taken:
                    entry += 1
                value = 0x7f000000 | (type_ids[t] << 16) | entry
                entry += 1
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (t, name, value))
    lines.append('</resources>')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def write_r(package, symbols, names=None):
    """A compact R class: `names` limits it to an AAR's own symbols."""
    by_type = {}
    for (t, name), (jtype, value) in symbols.items():
        if names is None or (t, name) in names:
            by_type.setdefault(t, []).append((jtype, name, value))
    out = ['package %s;' % package, 'public final class R {']
    for t in sorted(by_type):
        out.append('public static final class %s {' % t)
        for jtype, name, value in by_type[t]:
            if jtype == 'int[]':
                out.append('public static final int[] %s = %s;' % (name, value))
            else:
                out.append('public static final int %s = %s;' % (name, value))
        out.append('}')
    out.append('}')
    path = os.path.join(GEN, package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write('\n'.join(out) + '\n')


def main():
    libs = []  # (package, res dir, R.txt, [jars], test scope)
    for line in open(AAR_LIST, encoding='utf-8'):
        parts = line.strip().split(':')
        if len(parts) < 6 or parts[2] != 'aar':
            continue
        group, artifact, scope, archive = parts[0], parts[1], parts[4], ':'.join(parts[5:])
        dest = os.path.join(TARGET, 'aar', group + '-' + artifact)
        unpack(archive, dest)
        jars = [os.path.join(dest, 'classes.jar')]
        if os.path.isdir(os.path.join(dest, 'libs')):
            jars += [os.path.join(dest, 'libs', j) for j in sorted(os.listdir(os.path.join(dest, 'libs')))]
        libs.append((package_of(os.path.join(dest, 'AndroidManifest.xml')), os.path.join(dest, 'res'),
                     os.path.join(dest, 'R.txt'), jars, scope == 'test'))
    apklib = os.path.join(TARGET, 'apklib/numberpicker')
    unpack(APKLIB, apklib)
    libs.append((package_of(os.path.join(apklib, 'AndroidManifest.xml')), os.path.join(apklib, 'res'), None, [], False))

    for _, _, _, jars, test in libs:
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(os.path.join(TARGET, 'test-classes' if test else 'classes'),
                                 [n for n in z.namelist() if not n.startswith('META-INF/') or 'services' in n])

    generated_res = os.path.join(TARGET, 'generated-res')
    if os.path.exists(DB_SOURCE):
        build_db(generated_res)
    res_dirs = [d for d in [APP_RES, generated_res] + [l[1] for l in libs] if os.path.isdir(d)]
    first = os.path.join(TARGET, 'aapt/first')
    aapt(res_dirs, first, ['-P', os.path.join(first, 'public.xml')])
    pins = fixed_ids()
    public = os.path.join(TARGET, 'aapt/pin-res/values/public.xml')
    write_public(os.path.join(first, 'public.xml'), pins, public)
    final = os.path.join(TARGET, 'aapt/final')
    apk = os.path.join(TARGET, 'aapt/resources.ap_')
    extra = ['-F', apk] + (['-A', ASSETS] if os.path.isdir(ASSETS) else [])
    aapt([os.path.join(TARGET, 'aapt/pin-res')] + res_dirs, final, extra, public)
    symbols = read_symbols(os.path.join(final, 'R.txt'))
    for key, value in pins.items():
        if int(symbols[key][1], 16) != value:
            sys.exit('id of %s/%s not kept' % key)

    shutil.rmtree(GEN, ignore_errors=True)
    for package in APP_PACKAGES:
        write_r(package, symbols)
    done = set(APP_PACKAGES) | {'androidx.cardview'}
    for package, res, rtxt, _, _ in libs:
        if package in done:
            continue
        done.add(package)
        # the apklib carries no R.txt: it gets every symbol
        write_r(package, symbols, set(read_symbols(rtxt)) if rtxt and os.path.exists(rtxt) else None)

    config = os.path.join(TARGET, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, 'w').write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                            % (MANIFEST, apk, APP_PACKAGES[0]))


main()
