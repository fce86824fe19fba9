#!/bin/bash
# Build step called by Maven (generate-sources): unpacks the aar dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes,
# and runs aapt over the app's and the aars' resources. It writes R.java to
# <target>/generated-sources/r and the resource package that Robolectric loads to
# <target>/pipihappy.ap_ (<target> is the first argument, default target).
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r
resdirs=()
packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resdirs[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J $T/generated-sources/r \
    -F $T/pipihappy.ap_
