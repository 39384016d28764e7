#!/bin/bash
# Run by exec-maven-plugin (phase generate-sources) in the project dir, after
# dependency:copy-dependencies has put every AAR of the build into target/aars.
#  1. unpack each AAR; its classes.jar (and libs/*.jar) go into target/classes,
#     which is on both the compile and the test class path;
#  2. aapt (v1, Debian) writes R.java for the app's package and for every AAR's
#     package (same ids), and the binary resource apk target/app.ap_;
#  3. tells Robolectric where the apk and the manifest are.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
MANIFEST=$PWD/src/main/AndroidManifest.xml
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S "$PWD/src/main/res") pkgs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  # androidx.* AARs (pulled in by firebase 19+, or Robolectric's test ones) repeat
  # support-compat's attrs with other formats, which aapt rejects: skip their res
  # (their R classes still get generated, with the support libs' ids)
  case "$a" in
    */androidx.*) ;;
    *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
  esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"

# the app's own tree holds its Manifest class (the custom C2D_MESSAGE permission)
rm -f "$T/generated-sources/r/com/priteria/multifacility/android/Manifest.java"

# read by Robolectric's RobolectricTestRunner (resource /com/android/tools/test_config.properties)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app.ap_
EOF
