#!/usr/bin/env bash
# Unpacks the aars that Maven copied into target/, puts their classes where javac and surefire look,
# and makes R and the resources .ap_ (read by Robolectric) with Debian's aapt.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
work="$t/aar-unpacked"
# Up to date when nothing that feeds aapt changed since the last run.
if [ -f "$t/resources.ap_" ] && [ -z "$(find "$root/src/main/res" "$root/src/main/assets" "$root/src/main/AndroidManifest.xml" "$root/pom.xml" "$root/tools" -newer "$t/resources.ap_" 2>/dev/null | head -n 1)" ]; then
    exit 0
fi
rm -rf "$work" "$t/generated-sources/r" "$t/merged-assets"
mkdir -p "$work" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/merged-assets"
res_args=(-S "$root/src/main/res")
packages=()
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$t/merged-assets/"
unpack() { # aar, classes dir
    local aar=$1 out=$2 dir="$work/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/merged-assets/"
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        python3 "$root/tools/fix_res.py" "$dir/res"
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    return 0
}
for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" -A "$t/merged-assets" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$extra"
