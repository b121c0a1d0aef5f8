#!/bin/sh
# Run by Maven before compiling: unpacks the AARs, links the app's, Capacitor's and the AARs'
# resources with Debian's aapt, writes the libraries' R classes and Robolectric's test config.
set -e
t=$PWD/target cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf $t/ex $t/gen $t/assets
mkdir -p $t/ex $t/gen $t/classes $t/assets $t/test-classes/com/android/tools
S="-S src/main/res -S $cap/res" P=com.getcapacitor.android
for a in $t/dependency/*.aar; do
  d=$t/ex/$(basename $a .aar)
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  grep -rl '<id ' $d/res | xargs -r sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/'
  S="$S -S $d/res" P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S --extra-packages $P \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.apk
rm -r $t/gen/com/lordaren
cp -r src/main/assets/. $cap/assets/. $t/assets
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  $PWD/src/main/AndroidManifest.xml $t/res.apk $t/assets > $t/test-classes/com/android/tools/test_config.properties
