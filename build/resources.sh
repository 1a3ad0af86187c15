#!/usr/bin/env bash
# Resource step (Maven puts no AAR on a class path): unpack each AAR that
# maven-dependency-plugin copied to target/aar, put its classes (and libs/*.jar)
# into target/classes, then let aapt make R for the app and every AAR that has
# resources, plus target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar-x" "$T/aar-classes" "$T/classes" "$T/generated-sources/r"
stamp="$T/aar-x/.done"
if [ ! -f "$stamp" ] || [ -n "$(find "$T/aar" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  for a in "$T"/aar/*.aar; do
    n=$(basename "$a" .aar)
    rm -rf "$T/aar-x/$n"; mkdir -p "$T/aar-x/$n"
    unzip -qo "$a" -d "$T/aar-x/$n"
    for j in "$T/aar-x/$n/classes.jar" "$T/aar-x/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/aar-classes" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
  touch "$stamp"
fi
cp -r "$T/aar-classes/." "$T/classes/"
res=(-S src/main/res)
pkgs=()
for d in "$T"/aar-x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
