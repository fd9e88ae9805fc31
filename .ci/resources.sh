#!/usr/bin/env bash
# Build step (run by pom.xml): unzips each AAR's classes.jar into the class output, then has
# Debian's aapt make R (com.brisavik.knsdk and the AARs' packages) from src/main/res, the AARs'
# res/ and the manifest, and pack the resources where Robolectric reads them (fonts stored
# uncompressed: Robolectric reads a compressed asset very slowly).
set -euo pipefail
aar_dir=$1 classes=$2 r_dir=$3 framework=$4 android_all=$5
work=$(dirname "$aar_dir")/aar-res
mkdir -p "$classes" "$r_dir" "$work"
# The attributes of this framework-res (API 29): newer android: attributes are dropped below.
[ -f "$work/attrs" ] || aapt dump resources "$framework" \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$work/attrs"
res_args=() packages=()
for aar in "$aar_dir"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -f "$dir/dropped.txt" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 knows no API above this framework's: resource folders for API 30 and up go, and so
    # do references to newer android: attributes (those of a declare-styleable are noted in
    # dropped.txt and put back into R below). It reads <item type="id"> but not <id>, and refuses
    # an attribute named twice in one declare-styleable or given a format there: these are
    # rewritten in the unzipped copy.
    touch "$dir/dropped.txt"
    [ -d "$dir/res" ] && python3 - "$dir/res" "$work/attrs" <<'PY'
import os, re, shutil, sys
known = set(open(sys.argv[2]).read().split())
for d in os.listdir(sys.argv[1]):
    m = re.search(r'-v(\d+)', d)
    if m and int(m.group(1)) > 29: shutil.rmtree(os.path.join(sys.argv[1], d))
dropped = open(os.path.join(os.path.dirname(sys.argv[1]), 'dropped.txt'), 'w')
def newer(m): return m.group(0) if m.group(1) in known else ''
def newer_in(m):
    def attr(a):
        if a.group(1) in known: return a.group(0)
        dropped.write(m.group(1) + ' ' + a.group(1) + '\n')
        return ''
    return re.sub(r'<attr name="android:(\w+)"\s*/>', attr, m.group(0))
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml') or 'values' not in root: continue
        path = os.path.join(root, f); text = open(path, encoding='utf-8').read()
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        new = re.sub(r'<declare-styleable name="(\w+)".*?</declare-styleable>', newer_in, new, flags=re.S)
        new = re.sub(r'<attr name="android:(\w+)"\s*/>', newer, new)
        new = re.sub(r'<item name="android:(\w+)">[^<]*</item>', newer, new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        def dedupe(m):
            seen = set(); out = []
            for line in m.group(0).split('\n'):
                a = re.search(r'<attr name="([^"]+)"\s*/>', line)
                if a and a.group(1) in seen: continue
                if a: seen.add(a.group(1))
                out.append(line)
            return '\n'.join(out)
        new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, new, flags=re.S)
        if new != text: open(path, 'w', encoding='utf-8').write(new)
PY
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -0 ttf -0 otf \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --custom-package com.brisavik.knsdk --extra-packages "$extra" \
  -J "$r_dir" -F "$(dirname "$aar_dir")/resources.ap_"
# Each dropped android: attribute goes back into its styleables in every R, with the id that the
# newer Android (android-all, which Robolectric runs) gives it, in sorted place.
cat "$work"/*/dropped.txt 2>/dev/null | sort -u > "$work/dropped.txt" || true
if [ -s "$work/dropped.txt" ]; then
  javap -cp "$android_all" -constants 'android.R$attr' > "$work/android-attrs.txt"
  python3 - "$r_dir" "$work/dropped.txt" "$work/android-attrs.txt" <<'PY'
import os, re, sys
ids = dict(re.findall(r'int (\w+) = (-?\d+);', open(sys.argv[3]).read()))
dropped = [l.split() for l in open(sys.argv[2]) if l.strip()]
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if f != 'R.java': continue
        path = os.path.join(root, f); text = open(path).read()
        for styleable, attr in dropped:
            m = re.search(r'(public static final int\[\] %s = \{)([^}]*)\}' % styleable, text)
            if not m or attr not in ids or '%s_android_%s ' % (styleable, attr) in text: continue
            values = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
            pos = sum(1 for v in values if v < int(ids[attr]))
            values.insert(pos, int(ids[attr]))
            text = text[:m.start()] + m.group(1) + ', '.join('0x%08x' % v for v in values) + '}' + text[m.end():]
            def shift(f): return f.group(1) + str(int(f.group(2)) + (1 if int(f.group(2)) >= pos else 0)) + ';'
            text = re.sub(r'(public static (?:final )?int %s_\w+ = )(\d+);' % styleable, shift, text)
            text = text.replace('public static final int[] %s = {' % styleable,
                'public static int %s_android_%s = %d;\n        public static final int[] %s = {' % (styleable, attr, pos, styleable), 1)
        open(path, 'w').write(text)
PY
fi
