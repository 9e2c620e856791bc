#!/usr/bin/env bash
# Maven runs this in generate-sources, after maven-dependency-plugin has copied the AARs to
# target/aar/<groupId>.<artifactId>.aar (test-scope ones to target/test-aar/).
#  1. unzip each AAR to target/aar/<name>/; its classes.jar (+ libs/*.jar) into target/classes,
#     which is on javac's and surefire's class path; test-scope AARs into target/test-classes;
#  2. aapt (v1) over src/main/res + every AAR's res -> R.java for the app and for every AAR's
#     package (target/generated-sources/r), and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
stamp=$target/aapt.stamp

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Nothing changed since the last run: done.
if [ -f "$stamp" ] && [ -f "$target/resources.ap_" ] && [ -d "$classes" ] \
   && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$aars"/*.aar \
              "$target"/test-aar "$base/aapt.sh" -newer "$stamp" -print -quit 2>/dev/null)" ]; then
  exit 0
fi

mkdir -p "$classes" "$target/test-classes"
res_args=(-S "$base/src/main/res")     # left-most -S wins: the app's own res first
pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-isms that aapt v1 rejects, rewritten in the unzipped copy:
    #  - <attr name="android:x" format="..."/> in a declare-styleable reads as a second
    #    definition of a framework attr ("Attribute "android:alpha" has already been defined")
    #  - <id name="x"/> ("Found tag id where item is expected") -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
for a in "$target"/test-aar/*.aar; do
  [ -f "$a" ] || continue
  unzip -p "$a" classes.jar > "$target/test-aar/classes.tmp" 2>/dev/null \
    && unzip -qo "$target/test-aar/classes.tmp" -d "$target/test-classes" -x 'META-INF/*' 2>/dev/null
  rm -f "$target/test-aar/classes.tmp"
done

rm -rf "$gen" && mkdir -p "$gen"
pkgs+=(com.norvomex.regionpixelsource)   # the engine package's own R (RegionPixelHelper and callers)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${assets[@]}" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" \
  -J "$gen" \
  -F "$target/resources.ap_"
touch "$stamp"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for the app + ${#pkgs[@]} AAR packages"
