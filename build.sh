#!/bin/bash
# Run by pom.xml: unpacks the AARs, runs aapt, builds native-lib, configures Robolectric.
set -e
cd target
resources=() packages=()
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d && unzip -qo $d/classes.jar -d classes -x 'META-INF/*'
  [ -d $d/res ] && resources+=(-S $d/res) && find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  [ -s $d/R.txt ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
mkdir -p r classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resources[@]}" -J r -F res.apk \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${packages[*]}")
javac -d classes $(find r -name R.java)
gcc -shared -fPIC -I$1/include -I$1/include/linux ../src/main/cpp/native-lib.c -o libnative-lib.so
echo "android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/res.apk" >classes/com/android/tools/test_config.properties
