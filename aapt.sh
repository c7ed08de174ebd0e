#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, puts their classes on the class path, and makes the resource table (with
# Debian's aapt) and the libraries' R classes that Robolectric needs.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/gen"
mkdir -p "$T/aar/x" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp"
res=() pkgs=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/x/$name
  unzip -qo "$aar" -d "$dir"
  out=$T/test-classes; [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
  fi
done
# API-29 aapt reads neither android:lStar nor the <id name="x"/> shorthand
find "$T/aar/x" -path '*/res/*' -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//' -e '/android:lStar/d' \
  -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' {} +
# nor manifest attributes newer than API 29
mkdir -p "$T/aapt" && sed -e 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -M "$T/aapt/AndroidManifest.xml" \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_"
rm "$T/gen/com/brilero/soundbox/R.java"
find "$T/gen" -name R.java | xargs javac -nowarn -d "$T/classes"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.brilero.soundbox
EOF
