#!/usr/bin/env bash
# Puts the AARs' classes on the class path (the output folder), then makes R.java for the app and
# for each AAR's package, and the resource apk that Robolectric reads (binary resources).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pk=()
for a in $t/aars/*.aar; do
  d=${a%.aar}
  [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qqo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true; }
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qqo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorsarex.music
PROPS
