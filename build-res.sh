#!/bin/bash
# Run by Maven (pom.xml) before compiling: unpacks the AARs that it copied to target/aar, puts their
# classes in target/classes and has Debian's aapt compile src/main/res with theirs into R.java and
# target/resources.apk, which Robolectric loads.
set -e
cd target/aar
res= packages=
for aar in *.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d ../classes
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p ../generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $res --extra-packages "${packages#:}" \
    -J ../generated-sources/r -F ../resources.apk
