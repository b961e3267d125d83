#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into
# target/aars onto the class paths and runs Debian's aapt once for R.java and the resource apk.
# Argument: the framework-res.apk that aapt links against.
set -e
FW=$1; T=target; X=$T/aar-x
rm -rf $X; mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PKGS=""
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  n=$(basename "$aar" .aar); d=$X/$n
  [ -d "$d" ] && continue
  out=$T/classes
  case "$aar" in $T/aars/test/*) [ -f "$T/aars/main/$n.aar" ] && continue; out=$T/test-classes ;; esac
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  ls "$d"/libs/*.jar 2>/dev/null | xargs -r -n1 sh -c 'unzip -q -o "$0" -d '"$out"''
  [ "$out" = "$T/test-classes" ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt1 with an API 29 framework: no aapt2 id shorthand, no v30+ folders, no lStar.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e 's/android:lStar="[^"]*"//g' -e 's|<attr name="android:lStar"\s*/>||g' {} +
    RES="$RES -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I "$FW" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
B=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralvira\n' \
  "$B/$T/resources.ap_" "$B/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
