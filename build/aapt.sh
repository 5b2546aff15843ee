#!/bin/sh
# Makes R and the resource package from the app's resources and those of the Android libraries
# (aars) that Maven copied into target/libraries, and puts each library's classes into
# target/classes.
# Usage: build/aapt.sh <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
resources="-S src/main/res"
packages="com.facebook.android"
for aar in target/libraries/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && resources="$resources -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
rm -rf target/classes/META-INF
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml $resources -A src/main/assets \
    -I "$1" -F target/app.ap_
