#!/usr/bin/env bash
# Build step (run by pom.xml): unzips each AAR's classes.jar into the class output, then has
# Debian's aapt make R (com.brisavik.knsdk and the AARs' packages) from src/main/res, the AARs'
# res/ and the manifest, and pack the resources where Robolectric reads them.
set -euo pipefail
aar_dir=$1 classes=$2 r_dir=$3 framework=$4
work=$(dirname "$aar_dir")/aar-res
mkdir -p "$classes" "$r_dir" "$work"
# The attributes of this framework-res (API 29): newer android: attributes are dropped below.
[ -f "$work/attrs" ] || aapt dump resources "$framework" \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$work/attrs"
res_args=() packages=()
for aar in "$aar_dir"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 knows no API above this framework's: resource folders for API 30 and up go, and so
    # do references to newer android: attributes. It reads <item type="id"> but not <id>, and refuses an attribute named twice in one
    # declare-styleable or given a format there: these are rewritten in the unzipped copy.
    [ -d "$dir/res" ] && python3 - "$dir/res" "$work/attrs" <<'PY'
import os, re, shutil, sys
known = set(open(sys.argv[2]).read().split())
for d in os.listdir(sys.argv[1]):
    m = re.search(r'-v(\d+)', d)
    if m and int(m.group(1)) > 29: shutil.rmtree(os.path.join(sys.argv[1], d))
def newer(m): return m.group(0) if m.group(1) in known else ''
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml') or 'values' not in root: continue
        path = os.path.join(root, f); text = open(path, encoding='utf-8').read()
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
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
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --custom-package com.brisavik.knsdk --extra-packages "$extra" \
  -J "$r_dir" -F "$(dirname "$aar_dir")/resources.ap_"
