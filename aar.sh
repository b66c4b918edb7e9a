#!/bin/sh
# Puts the classes of the AARs in target/aar on the class paths and runs aapt over the app's
# and their resources: R classes into target/generated-sources/r, the rest into target/resources.ap_.
set -e
cd "$(dirname "$0")"
top=$PWD; gen=target/generated-sources/r; res=; pkgs=
mkdir -p $gen target/classes target/test-classes
for aar in target/aar/*/*.aar; do
  d=$top/target/aar-x/$(basename "$aar" .aar); out=$top/target/classes
  [ "$(basename "$(dirname "$aar")")" = test ] && out=$top/target/test-classes
  mkdir -p "$d"; (cd "$d" && jar xf "$top/$aar")
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F target/resources.ap_ --extra-packages "${pkgs#:}"
