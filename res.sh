#!/bin/sh
# Build step: the AARs' classes go to target/classes; aapt makes R and app.apk.
set -e
cd target
mkdir -p aar classes gen
S= P=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  # aapt 29 can't read lifecycle-runtime's res; nothing here reads its R
  case $d in *lifecycle-runtime*) continue;; esac
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --custom-package com.ellaro.base --extra-packages "${P#:}" -F app.apk
