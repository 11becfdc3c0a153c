#!/usr/bin/env bash
# Run by the build (generate-sources), from the project folder, after copy-dependencies has put the
# AARs under target/aar/main (runtime) and target/aar/test (test). Unpacks each AAR in place, puts
# its classes on the class path (those that only tests bring into test-classes), links the app's and
# the AARs' resources with aapt into R classes and an .ap_, and tells Robolectric where they are.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for a in $(cd $t/aar && find main test -name '*.aar' | sort); do
  d=$t/aar/${a%.aar}
  out=$t/classes
  if [[ $a == test/* ]]; then
    [[ -e $t/aar/main/${a#test/} ]] && continue
    out=$t/test-classes
  fi
  mkdir -p $d
  (cd $d && jar xf "$OLDPWD/$t/aar/$a")
  for j in $d/classes.jar $d/libs/*.jar; do
    if [[ -f $j ]]; then (cd $out && jar xf "$OLDPWD/$j"); fi
  done
  [[ $out == $t/classes ]] || continue
  if [[ -d $d/res ]]; then res+=(-S $d/res); fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --custom-package com.jalriren.eg.points --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/points.ap_
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$PWD/$t/points.ap_" android_custom_package=com.jalriren.eg.points \
  >$t/test-classes/com/android/tools/test_config.properties
