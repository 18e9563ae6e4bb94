#!/usr/bin/env bash
# Unzips each AAR of aars/ into aar/<name>/ and packs every classes.jar (and libs/*.jar) into classes/.
set -euo pipefail
rm -rf aar && mkdir -p aar classes
for a in aars/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "aar/$n" && unzip -qo "$a" -d "aar/$n"
  for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes
  done
done
rm -rf classes/META-INF
