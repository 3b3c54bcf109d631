#!/usr/bin/env bash
# Unpacks the aar dependencies (classes into target/classes), compiles the resources with
# Debian's aapt into R classes and target/resources.ap_, and writes Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
pkgs="my.card.lib:my.card.lib.lite"
for aar in "$t"/aar/*.aar; do
  d="$t/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
  fi
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  case "$(basename "$aar")" in work-runtime-*|lifecycle-service-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$base/src/main/assets" -0 mp3 -0 png \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=clothes.kids.edu
PROPS
