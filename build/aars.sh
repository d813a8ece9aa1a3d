#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that the dependency plugin listed
# (classes into target/classes, test-only ones into target/test-aars, which surefire adds), then runs aapt once
# to make R for the app and every library package, and the resource package Robolectric loads.
set -e
target=$1; gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
main=":$(cat "$target/aars-main.txt"):"
res=(-S "$base/src/main/res"); pkgs=()
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
for aar in $(tr ':' ' ' < "$target/aars-all.txt"); do
  tmp=$(mktemp -d)
  unzip -qo "$aar" -d "$tmp"
  pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  dir="$target/aars/$pkg"
  rm -rf "$dir"; mkdir -p "$target/aars"; mv "$tmp" "$dir"
  case "$main" in
    *":$aar:"*) out="$target/classes"
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       pkgs+=("$pkg") ;;
    *) out="$target/test-aars" ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
done
framework=/usr/share/android-framework-res/framework-res.apk
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.midevex.bubblelivewallpaper
PROPS
