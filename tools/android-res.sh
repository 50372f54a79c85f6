#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the
# class path (target/classes, target/test-classes) and compiles all resources with aapt v1.
set -euo pipefail
T=${1:-target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aars" "$T/gen" && mkdir -p "$T/aars" "$T/gen" "$T/classes" "$T/test-classes" "$T/android"
unz() { unzip -qo "$@" -x 'META-INF/*' || [ $? -eq 11 ]; }   # 11 = nothing matched the exclusion
unpack() {   # $1 dir of .aar files, $2 class output dir
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aars/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unz "$j" -d "$2"; fi; done
  done
}
unpack "$T/aar-files" "$T/classes"
# test-scope AARs (androidx.test:monitor, ...) only need their classes
for f in "$T"/test-aar-files/*.aar; do
  [ -e "$f" ] || continue
  unzip -p "$f" classes.jar > "$T/android/tmp.jar" && unz "$T/android/tmp.jar" -d "$T/test-classes"
done
rm -f "$T/android/tmp.jar"
# AAR values were merged by AAPT2; rewrite the two forms aapt v1 rejects:
#  <id name="x"/> -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> -> <attr name="android:x"/>
find "$T/aars" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
# aapt v1 wants an id declared before a layout refers to it as @id/x (AAPT2 does not): declare them all
mkdir -p "$T/aar-ids/values"
{ echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_.]+' "$T"/aars/*/res 2>/dev/null | sed 's#@id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aar-ids/values/ids.xml"
args=(); pkgs=(); [ -s "$T/aar-ids/values/ids.xml" ] && args+=(-S "$T/aar-ids")
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}${EXTRA_R_PACKAGES:+:$EXTRA_R_PACKAGES}")
set -x
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" ${ASSETS:+-A $ASSETS} \
  --extra-packages "$extra" -J "$T/gen" -F "$T/android/resources.ap_"
