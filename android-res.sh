#!/bin/bash
# Runs in generate-sources: unpacks each aar that Maven copied to target/aars (its classes go to
# target/classes, where javac and the tests see them), then makes every R class and the resource
# apk with aapt, and points Robolectric at that apk.
set -e
framework="$1"
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
        done
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J $t/generated-sources/r -F $t/app.apk --extra-packages "$extra"
echo "android_resource_apk=$(pwd)/$t/app.apk" > $t/test-classes/com/android/tools/test_config.properties
