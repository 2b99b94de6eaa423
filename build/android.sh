#!/bin/bash
# Android part of the Maven build: puts the classes of the fetched AARs into target/classes and
# links src/main/res over the AARs' res/ with Debian's aapt, which writes the R classes and the
# resources.ap_ that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
T="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/aar-classes" "$T/generated-sources/r"

RES=()
PACKAGES=()
for f in "$T"/aar-files/*.aar "$T"/aar-classonly/*.aar; do
    n=$(basename "$f" .aar)
    d="$T/aar/$n"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
        rm -rf "$d"
        mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/aar-classes" -x 'META-INF/*'
        if [ -d "$d/res" ]; then
            # aapt 1 reads these files after three plain fixes of newer resource syntax.
            find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
                -e '/<macro /d' \
                -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
                -e 's/"@id\//"@+id\//g'
        fi
    fi
    case "$f" in *aar-classonly*) continue ;; esac
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PACKAGES+=("$p")
done

cp -r "$T/aar-classes/." "$T/classes/"

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${RES[@]}" \
    -I "$FRAMEWORK" \
    -F "$T/resources.ap_" \
    -J "$T/generated-sources/r" \
    --extra-packages "$EXTRA"
