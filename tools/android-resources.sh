#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar/{main,test}, puts their jars onto the class folders, and runs Debian's aapt once
# for the app's R, each library's R and the resources apk that Robolectric reads.
# Usage: tools/android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$unpacked/main" "$unpacked/test" "$gen" "$target/classes" "$target/test-classes"

for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # a test AAR that the app also uses is unpacked once, with the app
    if [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ]; then continue; fi
    dir=$unpacked/$scope/$name
    unzip -q -o "$aar" -d "$dir"
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
  done
done

args=(package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res)
packages=()
for dir in "$unpacked"/main/*; do
  [ -d "$dir" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
args+=(-I "$framework" -F "$target/resources.ap_")
aapt "${args[@]}"

# The first commit's Manifest.java stands where aapt writes one: keep the given one only.
rm -f "$gen/com/lanvivio/yixueyingxiang/Manifest.java"
