#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied into target/aars on the class path (target/classes)
# and compiles the resources with Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
# design's styles build on appcompat's: theirs come first, in that order. The rest go by name, so
# play-services-basement-17 comes before play-services-basement (8.4.0), whose classes win.
for aar in $t/aars/com.android.support.design.aar $t/aars/com.android.support.appcompat-v7.aar \
    $(ls $t/aars/*.aar | LC_ALL=C sort | grep -v -e support.design -e appcompat-v7); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # unzip says 11 for a jar that holds nothing but META-INF.
    [ ! -f "$jar" ] || unzip -qo "$jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]
  done
  [ ! -d "$d/res" ] || [ -z "$(ls -A "$d/res")" ] || res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
