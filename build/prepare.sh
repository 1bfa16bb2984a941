#!/usr/bin/env bash
# Prepares the app module's sources (called by app/pom.xml at generate-sources):
# - links the packages and files listed in $4 (build/sources.txt) into $T/selected-src (what is compiled),
#   and the tests listed in $5 (build/tests.txt, paths under src/test/java) into $T/selected-test;
# - writes BuildConfig (SUPABASE_URL, SUPABASE_ANON_KEY) into $T/generated-src: from -Dsentinel.* on
#   the Maven command line, else local.properties, else the replacement server on this machine;
# - runs aapt over src/main/res (and the AARs' res) into R classes and a resource apk, and writes
#   the test_config.properties through which Robolectric finds the manifest, assets and resources.
set -euo pipefail
T=$1; ROOT=$(cd "$(dirname "$0")/.." && pwd); SRC=$ROOT/src/main
prop() { [ -f "$ROOT/local.properties" ] && sed -n "s/^$1[ ]*=[ ]*//p" "$ROOT/local.properties" | tail -1 || true; }
pick() { case "$1" in ''|'${'*) v=$(prop "$2"); echo "${v:-$3}";; *) echo "$1";; esac; }
URL=$(pick "$2" sentinel.supabaseUrl http://127.0.0.1:54321)
KEY=$(pick "$3" sentinel.supabaseAnonKey local-anon-key)

rm -rf "$T/selected-src" "$T/selected-test" "$T/generated-src"; mkdir -p "$T/generated-src/vn/talrilio/app"
link_listed() { mkdir -p "$T/$3"; { grep -v '^\s*\(#\|$\)' "$1" || true; } | while read -r p; do
  mkdir -p "$T/$3/$(dirname "$p")"; ln -s "$2/$p" "$T/$3/$p"; done; }
link_listed "$4" "$SRC/java" selected-src
link_listed "$5" "$ROOT/src/test/java" selected-test

cat > "$T/generated-src/vn/talrilio/app/BuildConfig.java" <<J
package vn.talrilio.app;

public final class BuildConfig {
    public static final String SUPABASE_URL = "$URL";
    public static final String SUPABASE_ANON_KEY = "$KEY";
}
J

LIBS=$ROOT/build/android-libs/target
RES=(-S "$SRC/res"); for d in "$LIBS"/aar-res/*/res; do RES+=(-S "$d"); done
PKGS=$(paste -sd: "$LIBS/aar-packages.txt")
mkdir -p "$SRC/assets"
aapt package -f -m --auto-add-overlay -J "$T/generated-src" -M "$SRC/AndroidManifest.xml" "${RES[@]}" \
  ${PKGS:+--extra-packages "$PKGS"} -A "$SRC/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

mkdir -p "$T/robolectric-config/com/android/tools"
cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$SRC/AndroidManifest.xml
android_merged_assets=$SRC/assets
android_resource_apk=$T/resources.ap_
android_custom_package=vn.talrilio.app
P
