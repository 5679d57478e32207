#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the support library aars
# (copied to target/aar by maven-dependency-plugin) and makes R with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] || continue
    case "$name" in
        monitor|espresso-idling-resource) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    unzip -q -o "$dir/classes.jar" -d "$out"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.recyclerview \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res -S "$target/aar/recyclerview-v7/res" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
