# Unpacks the AARs into the class path and runs aapt over the app's and the AARs' resources,
# making R and the compiled resources. Argument: the build directory.
set -e
ROOT=$(pwd)
cd "$1"
rm -rf x gen; mkdir -p x gen classes test-aar-classes
S=""; P="com.sysatia.latteforandroid"
for f in aar/*.aar; do n=$(basename $f .aar); mkdir -p x/$n; (cd x/$n && unzip -q -o ../../$f)
  case $n in monitor-*) (cd test-aar-classes && unzip -q -o ../x/$n/classes.jar);; *) (cd classes && unzip -q -o ../x/$n/classes.jar) ;; esac
  [ -d x/$n/res ] && [ "$(ls -A x/$n/res)" ] && S="$S -S x/$n/res"
  P="$P:$(grep -o 'package="[^"]*"' x/$n/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M $ROOT/src/main/AndroidManifest.xml -S $ROOT/src/main/res $S -A $ROOT/src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_ --extra-packages $P
# Robolectric finds the manifest and the compiled resources through this file on the test class path.
mkdir -p test-aar-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.sysatia.doctortrivia\n' \
    "$ROOT/src/main/AndroidManifest.xml" "$(pwd)/resources.ap_" > test-aar-classes/com/android/tools/test_config.properties
