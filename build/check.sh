#!/bin/bash
# Developer check (not used by Maven): links the resources and compiles every source into a private
# folder, so that several people can check the tree at once.  Usage: build/check.sh OUTDIR [grep-pattern]
# Needs one `mvn generate-sources` run first (target/aar*, target/cp.txt).
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
OUT="${1:?outdir}"; PAT="${2:-.}"
T="$ROOT/target"
rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/classes"
RES=(); PACKAGES=()
for d in "$T"/aar/*/; do
    case "$(basename "$d")" in support-*|runtime-1.1.1|viewmodel-1.1.1) continue;; esac
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && PACKAGES+=("$p")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" --extra-packages "$EXTRA" || exit 1
find "$ROOT/src/main/java" "$ROOT/stubs" "$OUT/r" -name '*.java' > "$OUT/files.txt"
[ -d "$ROOT/src/test/java" ] && [ -n "$TESTS" ] && find "$ROOT/src/test/java" -name '*.java' >> "$OUT/files.txt"
javac -nowarn -encoding UTF-8 --release 11 -Xmaxerrs 5000 -d "$OUT/classes" -cp "$T/aar-classes:$(cat "$T/cp.txt")" @"$OUT/files.txt" > "$OUT/errors.txt" 2>&1
echo "errors total: $(grep -c ': error:' "$OUT/errors.txt")"
grep -A2 ': error:' "$OUT/errors.txt" | grep -E -A2 "$PAT" | head -300
