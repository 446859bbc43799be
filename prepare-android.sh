#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied to target/aar into what javac and Robolectric need:
#  - each AAR's classes.jar (and libs/*.jar) unpacked into target/classes
#    (the androidx.test AARs that Robolectric brings at test scope into target/test-classes);
#  - one aapt run over src/main/res plus the res of every AAR that has resources, which writes
#    R.java for the app package and for each such library package (--extra-packages), and
#    target/resources.ap_, the binary resources that Robolectric loads (test_config.properties).
# Usage: prepare-android.sh <basedir> <build directory> <jar tool> [framework-res.apk]
set -euo pipefail
base=$1 target=$2 jar=$3
fw=${4:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }
# unzip is much faster than one JVM per archive; the JDK's jar tool works everywhere
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && "$jar" xf "$1"); }; fi

res_args=(-S "$base/src/main/res") packages=()
mkdir -p "$target/classes" "$target/test-classes"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && x "$aar" "$dir"
  case ${aar##*/} in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
rm -f "$target"/classes/META-INF/MANIFEST.MF "$target"/test-classes/META-INF/MANIFEST.MF

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$fw" \
  -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"
