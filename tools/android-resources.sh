#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes or target/test-classes),
# then runs Debian's aapt over the project's resources and the AARs' resources: R classes for every
# package that imports R, and the resource APK that Robolectric loads (see src/test/resources).
set -euo pipefail
base=$1 target=$2 framework=$3
work=$target/aars/unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aapt"

res_dirs=() packages=()
for scope in main test; do
  out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -qqo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
    fi
  done
done

# R packages the project's own code imports R from (the app's package is the manifest's).
packages+=(cn.talrolor.lib.util cn.talrolor.lib.widget cn.talrolor.lib.qrcode cn.talrolor.lib.webview.core
  cn.talrolor.lib.webview.tbs cn.talrolor.extension.base cn.talrolor.container cn.valvofen.lib.pdf quatetix.saas
  com.melnorix.mobilesncaapi)
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r" "$target/aapt/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/aapt/resources.ap_"
