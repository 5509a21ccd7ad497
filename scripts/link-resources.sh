#!/usr/bin/env bash
# Unpacks the support AARs that Maven copied to target/aars (their classes go on the class path
# through target/classes) and links src/main/res with their resources into R.java and
# target/classes/resources.ap_, which Robolectric loads.
set -euo pipefail
out=target/aars/unpacked; rm -rf "$out"; mkdir -p "$out" target/classes target/generated-sources/r
res=(); pkgs=()
for aar in target/aars/*.aar; do
  d="$out/$(basename "$aar" .aar)"; unzip -qo "$aar" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  [[ -d $d/res ]] && res+=(-S "$d/res")
  [[ -s $d/R.txt ]] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/classes/resources.ap_
