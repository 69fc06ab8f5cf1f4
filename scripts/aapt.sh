#!/usr/bin/env bash
# Android's part of the Maven build: puts the AARs' classes into the output folder, makes com.solrorex.R
# and the libraries' R classes with Debian's aapt, and the resource package that Robolectric loads.
# Usage: scripts/aapt.sh BUILD_DIR (after maven-dependency-plugin has copied the AARs into BUILD_DIR/aar-files)
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes/com/android/tools"

unpack() { rm -rf "$2" && mkdir -p "$2" && (cd "$2" && jar xf "$1"); }
rm -rf "$out/aar" "$out/aar-test"
# the AARs that Robolectric needs at test time go into the test classes
for file in "$out"/aar-files/test/*.aar; do
    unpack "$file" "$out/aar-test/$(basename "$file" .aar)"
    mkdir -p "$out/test-classes" && (cd "$out/test-classes" && jar xf "$out/aar-test/$(basename "$file" .aar)/classes.jar")
done
for file in "$out"/aar-files/main/*.aar; do
    unpack "$file" "$out/aar/$(basename "$file" .aar)"
done

res=(-S "$root/src/main/res")
packages=()
for lib in "$out"/aar/*/; do
    [ -f "$lib/classes.jar" ] && (cd "$out/classes" && jar xf "$lib/classes.jar" && rm -rf META-INF)
    if [ -d "$lib/res" ]; then
        # Debian's aapt knows ids only in the older form <item type="id" .../>
        find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
        res+=(-S "$lib/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    # androidx.cardview and androidx.recyclerview keep the R classes given in src/main/java
    case "$package" in
        ""|androidx.cardview|androidx.recyclerview) ;;
        *) packages+=("$package") ;;
    esac
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$out/resources.ap_"
rm -rf "$gen/androidx/cardview" "$gen/androidx/recyclerview"

cat > "$out/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.solrorex
PROPERTIES
