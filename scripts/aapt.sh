#!/usr/bin/env bash
# Run by the pom (generate-sources): puts the unpacked AARs' classes on the class paths, makes R
# for the app and every library package with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/aar-test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for f in $(find "$T/aars" -name '*.aar'); do
    [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"
done
for aar in $(find "$T/aars" -mindepth 2 -name AndroidManifest.xml -printf '%h\n' | sort); do
    case "$aar" in */androidx/test/*) out="$T/aar-test-classes" ;; *) out="$T/classes" ;; esac
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] || continue
        if [ ! -f "$jar.done" ]; then unzip -qo "$jar" -d "$out"; touch "$jar.done"; fi
    done
    [ "$out" = "$T/classes" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res+=(-S "$aar/res"); pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=plb.qdlcz.com.qmplb
PROPS
