#!/bin/bash
# aapt.sh <target dir> <framework-res.apk>   (run by exec-maven-plugin in generate-sources)
# Unpacks target/aars/*.aar, adds their classes to target/classes, compiles resources with
# aapt into target/resources.ap_ + R.java (app package and every library package), and
# writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
T=$1; FW=$2; B=$(dirname "$T")
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(-S "$B/src/main/res"); P=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes"; done
    # aapt 1 rejects three aapt2-isms found in AAR resources: <id name=".."/>, re-declaring
    # the format of an android: attr in a declare-styleable, and forward "@id/" references.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
printf '%s\n' "android_resource_apk=$T/resources.ap_" \
  "android_merged_manifest=$B/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
# Skip aapt when nothing changed, so R.java keeps its timestamp and javac doesn't rebuild.
[ -f "$T/resources.ap_" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" \
  "$T"/aars/*.aar -newer "$T/resources.ap_" | head -1)" ] && exit 0
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${S[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -F "$T/resources.ap_"
