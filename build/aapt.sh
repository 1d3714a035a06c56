#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to target/aar-files, puts the AARs' classes into
# the app's output (so that every class path has them; the test monitor stays apart, for the tests),
# then makes every R (the app's, the helper library's and each library's) and the resource package
# that Robolectric loads, with Debian's aapt, from src/main/res and the res/ of each library.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
for file in "$target"/aar-files/*; do
  name=$(basename "${file%.*}")
  dir=$target/aars/$name
  [ "$file" -nt "$dir" ] || continue
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$file")
  if [ "$name" != test-monitor ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (mkdir -p "$target/classes" && cd "$target/classes" && jar xf "$jar" && rm -rf META-INF)
    done
  fi
  touch "$dir"
done
gen=${R_OUT:-$target/generated-sources/r}   # R_OUT: a scratch folder, to check resources alone
rm -rf "$gen" && mkdir -p "$gen"
res=(-S src/main/res)
packages=la.velvirex.baibulibrary
for lib in "$target"/aars/*; do
  [ -f "$lib/AndroidManifest.xml" ] && [ "$(basename "$lib")" != test-monitor ] || continue
  [ -d "$lib/res" ] && res+=(-S "$lib/res")
  packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$packages" \
  -F "${R_OUT:-$target}/resources.ap_"
# Manifest.java of the app's own package is the first commit's: aapt's copy would be a duplicate
rm -f "$gen/com/velvirex/buyer/Manifest.java"
