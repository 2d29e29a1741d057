#!/usr/bin/env bash
# Build step (pom: generate-sources): unpacks the .aar libraries that Maven copied to target/aars
# (classes into target/classes, androidx.test's into target/test-classes, res/ for aapt), then has
# Debian's aapt make R for the app and each library, and the resource package Robolectric reads.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aars/$(basename "$aar" .aar); rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  out=$T/classes; case $aar in */androidx.test*) out=$T/test-classes;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $out; done
  if [ -n "$(ls "$d"/res 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
