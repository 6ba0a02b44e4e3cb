#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars and links the app's
# resources with Debian's aapt, so that the build has every AAR's classes, an R class for the app,
# for com.belrevia.bto.lib and for each AAR package, and a resource APK that Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
work="$target/aar-unpacked"

# Nothing to do while the linked resources are newer than every input.
if [ -f "$target/resources.ap_" ] && [ -f "$gen/tech/raltatec/bto/garmin_companion/R.java" ] &&
    [ -z "$(find "$root/src/main/res" "$root/src/main/assets" "$root/src/main/AndroidManifest.xml" \
        "$root/pom.xml" "$0" -newer "$target/resources.ap_" | head -n 1)" ]; then
    exit 0
fi

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

res_args=(-S "$root/src/main/res")
packages=(com.belrevia.bto.lib)

# Unzips an AAR, puts its classes (kotlin_module files included) into the given class folder and
# returns its unpacked folder.
unpack() {
    local aar=$1 classes=$2 dir
    dir="$work/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    echo "$dir"
}

for aar in "$target"/aars/main/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # The AARs were built for aapt2; these rewrites let aapt 10 read them.
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
        if [ -d "$dir/res/layout" ]; then
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        res_args+=(-S "$dir/res")
    fi
done

for aar in "$target"/aars/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^tech.raltatec.bto.garmin_companion$' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$gen" \
    --extra-packages "$extra" \
    -A "$root/src/main/assets" \
    -F "$target/resources.ap_"
