#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: its classes.jar and libs/*.jar into $1/classes, its res/ into
# $1/aar-res/<name>/res, and lists the packages of the AARs that have resources in $1/aar-packages.txt.
set -euo pipefail
t=$1; out=$t/classes; x=$t/aar-x
rm -rf "$x" "$t/aar-res"; mkdir -p "$out" "$x" "$t/aar-res"; : > "$t/aar-packages.txt"
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -q -o "$a" -d "$x/$n"
  for j in "$x/$n/classes.jar" "$x/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$x/$n/res" ] && [ -n "$(ls -A "$x/$n/res")" ]; then
    mkdir -p "$t/aar-res/$n" && cp -r "$x/$n/res" "$t/aar-res/$n/"
    # Debian's aapt (v1) reads <item type="id"> where aapt2 writes <id>
    # and knows the framework attributes of API 29 at most (android:lStar is API 31's)
    find "$t/aar-res/$n/res" -name '*.xml' -exec sed -i -e 's|<id name=\("[^"]*"\)[ ]*/>|<item type="id" name=\1/>|g' \
      -e '/<attr name="android:lStar"/d' -e 's| android:lStar="[^"]*"||g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/$n/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
  fi
done
rm -rf "$x"
