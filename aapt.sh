#!/bin/sh
# After dependency:copy-dependencies put every .aar into target/aar/: unpack each, add its
# classes to target/classes, then let aapt build the resource table + R for app and libraries.
set -e
RES=""; PKGS=""
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -n "$(ls $d/res 2>/dev/null)" ] && RES="$RES -S $d/res"
  [ -s $d/R.txt ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J target/generated-sources/r -F target/resources.ap_
