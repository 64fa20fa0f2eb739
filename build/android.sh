#!/usr/bin/env bash
# Android's build steps for Maven: unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes beside the project's, and has Debian's aapt make R (for the app
# and each library package) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
framework=$1
res=()
packages=()
for kind in main test; do
    classes=target/classes
    [ "$kind" = test ] && classes=target/test-classes
    mkdir -p "$classes"
    for aar in target/aar/"$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        [ "$kind" = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -n 1)")
        if [ -d "$dir"/res ]; then
            # aapt1 rejects <id name="x"/>
            grep -rl '<id name=' "$dir"/res | xargs -r sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' || true
            res+=(-S "$dir"/res)
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
    -A src/main/assets -S src/main/res "${res[@]}" -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
