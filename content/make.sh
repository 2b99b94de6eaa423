#!/bin/sh
# Builds the bundled content: writes the infocode checksum into every info.txt under codrf/
# (with the app's own com.fendalia.codes.reader.TCheckSum), then packs codrf/ and codicons/
# into src/main/res/raw/codrf.zip and codicons.zip. Run from anywhere: sh content/make.sh
set -e
cd "$(dirname "$0")"
root=$(pwd)/..
out=$(mktemp -d)
trap 'rm -rf "$out"' EXIT

javac -encoding UTF-8 -d "$out" "$root/src/main/java/com/fendalia/codes/reader/TCheckSum.java" InfoCode.java
find codrf -name info.txt | sort | xargs java -Dfile.encoding=UTF-8 -cp "$out" InfoCode

mkdir -p "$root/src/main/res/raw"
rm -f "$root/src/main/res/raw/codrf.zip" "$root/src/main/res/raw/codicons.zip"
(cd codrf && zip -q -X -D -r "$root/src/main/res/raw/codrf.zip" .)
(cd codicons && zip -q -X -D -r "$root/src/main/res/raw/codicons.zip" .)
