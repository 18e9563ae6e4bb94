#!/usr/bin/env bash
# Runs Debian's aapt over src/main/res and every AAR's res/: writes R.java for the app's packages and
# each library package, packs the resource apk and points Robolectric at it (test_config.properties).
set -euo pipefail
top=$1; target=$2
aars=$top/build/android-libs/target/aar
args=(-S "$top/src/main/res")
pkgs=com.ali.android:com.calbenor.base
for d in "$aars"/*; do
  case $(basename "$d") in androidx.*) continue;; esac  # androidx res clash with the support library's; nothing here reads androidx R
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
[ -d "$top/src/main/assets" ] && args+=(-A "$top/src/main/assets")
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$target/resources.ap_" "${args[@]}"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
