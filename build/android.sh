#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}, puts their
# classes on the class paths (target/classes, target/test-classes), links the app's and the
# libraries' resources with Debian's aapt into R sources and target/resources.ap_, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/x"
packages=()
resdirs=()
unpack() { # $1 aar, $2 class folder
  local name dir
  name=$(basename "$1" .aar)
  dir="$t/aar/x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  fi
  local pkg
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
  # The old support libraries (OneSignal's) bring classes only: their resources live on in
  # androidx, and their R classes are generated from the merged resources.
  case "$pkg" in android.support.*|android.arch.*) return ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
}
for aar in "$t"/aar/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'inst.savestoryig' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
# The app's own Manifest.java (its C2D_MESSAGE permission) is in src/main/java already.
rm -f "$t/generated-sources/r/inst/savestoryig/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=inst.savestoryig
PROPS
