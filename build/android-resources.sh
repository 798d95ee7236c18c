#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (maven-antrun-plugin).
#  1. unzips every AAR copied by maven-dependency-plugin (target/aar/{main,test}/*.aar)
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
#  3. runs aapt: R.java for the app package + every library package, and a binary resource apk
#  4. writes com/android/tools/test_config.properties so Robolectric uses that apk (binary resources mode)
# Needs: bash, unzip, Debian packages aapt + android-framework-res.
set -euo pipefail
base=$1
target=$2
app_pkg=${APP_PACKAGE:-com.torritra}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aar=$target/aar
x=$target/aar-unpacked
gen=$target/generated-sources/r
apk=$target/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$x" "$gen"
mkdir -p "$x" "$gen" "$target/classes" "$target/test-classes"

unpack_classes() {   # $1 = unpacked AAR dir, $2 = destination classes dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

res_args=()
pkgs=()
for f in "$aar"/main/*.aar; do
  d=$x/main/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  unpack_classes "$d" "$target/classes"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
if [ -d "$aar/test" ]; then
  for f in "$aar"/test/*.aar; do
    d=$x/test/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    unpack_classes "$d" "$target/test-classes"
  done
fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# App res first: with several -S, the first match (left to right) wins.
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$apk"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$app_pkg
PROPS
echo "android-resources: $(echo "$extra" | tr ':' '\n' | wc -l) library R packages, apk $apk"
