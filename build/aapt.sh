#!/usr/bin/env bash
# Unpacks each AAR, puts its classes on the class path and runs Debian's aapt over the app's and
# the AARs' resources, making R for the app and every library package.
# Args: aar dir, R source dir, classes dir, target dir, framework-res.apk
set -euo pipefail
aars=$1 gen=$2 classes=$3 target=$4 framework=$5
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # unzip exits 11 for a jar that holds only META-INF (support-v4)
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"
