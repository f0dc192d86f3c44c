#!/bin/sh
# Build step (Maven's initialize phase): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, puts their classes into target/classes, makes R.java for the app and for
# every AAR with resources by Debian's aapt, and writes Robolectric's test_config.properties.
# Arguments: target dir, classes dir, test-classes dir, framework-res.apk
set -e
T=$1; C=$2; TC=$3; FRAMEWORK=$4
mkdir -p "$C" "$TC/com/android/tools" "$T/generated-sources/r"
RES=""; PKGS=""
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$a"); fi
  if [ -f "$d/classes.jar" ]; then (cd "$C" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${PKGS#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.landatro.chaoyangmrb\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > "$TC/com/android/tools/test_config.properties"
