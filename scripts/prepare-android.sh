#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and generates R with aapt.
# Called by Maven (exec-maven-plugin, generate-sources): prepare-android.sh TARGET_DIR JAR_TOOL
set -euo pipefail
target=$1; jar=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=(); packages=()
unpack() { # $1 = folder of copied AARs, $2 = class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && "$jar" xf "$aar"); fi
    [ -f "$dir/classes.jar" ] && (cd "$2" && "$jar" xf "$dir/classes.jar")
    if [ "$2" = "$target/classes" ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
  rm -rf "$2/META-INF"
}
unpack "$target/aars/main" "$target/classes"
for aar in "$target/aars/test"/*.aar; do   # test-only AARs (androidx.test:monitor)
  [ -e "$target/aars/main/$(basename "$aar")" ] && rm -f "$aar"
done
unpack "$target/aars/test" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
