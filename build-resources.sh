#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes in target/classes, and has Debian's aapt write R for the app
# and for each library package, with the resources packed in target/resources.ap_ for Robolectric.
set -e
target=$1
aars=$target/aars; classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"
res=(); pkgs=
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then unzip -qo "$a" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs=$pkgs${pkgs:+:}$p
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"
