#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the AARs to target/aar/{main,test}: puts each AAR's classes
# on the class paths (main ones in target/classes, test-only ones in target/test-classes), then compiles
# src/main/res with every AAR's resources (Debian's aapt) into R.java and into target/res.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target; x=$t/aar/x
res=(); pkgs=()
for a in $t/aar/main/*.aar $t/aar/test/*.aar; do
  n=$(basename "$a" .aar); kind=$(basename "$(dirname "$a")"); d=$x/$n
  [ "$kind" = test ] && [ -e "$t/aar/main/$n.aar" ] && continue
  out=$t/classes; [ "$kind" = test ] && out=$t/test-classes
  rm -rf "$d"; mkdir -p "$d" "$out"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out" 2>/dev/null; done
  [ "$kind" = main ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/res.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
