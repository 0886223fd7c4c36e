#!/usr/bin/env bash
# Android's part of the Maven build (run by exec-maven-plugin at generate-sources).
# Unpacks the AARs Maven resolved into target/aar-files, puts their classes on the class path
# (target/classes; test-only AARs into target/test-classes), runs Debian's aapt over the app's
# resources and theirs (R sources for the app, sharelib and each AAR package, and the .ap_ that
# Robolectric reads) and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
packages=com.rensatia.sharelib
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case $name in
    androidx.test*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  case $name in androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages=$packages:$pkg
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
# The push SDK keeps its own R with fixed ids (pinned in res/values/public.xml).
rm -f "$target/generated-sources/r/com/evrovan/udp/push/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.evrovan.yhgamebox
PROPS
