#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): unpacks the AARs, generates R with Debian's aapt, writes the
# resource apk and the Robolectric config. Args: target dir, R source dir, resource apk,
# main-scope AARs and test-scope AARs (each colon-separated; the test ones go to
# target/test-aar-classes, on the test class path through surefire).
set -e
target=$1 gen=$2 apk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/aar" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # aar, dir that takes its classes
    local dir="$target/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)" # group part: two AARs are named runtime-1.1.1
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir" && touch "$dir/.done"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"; done
    echo "$dir"
}

res=() packages=()
IFS=: read -ra aars <<< "$4"
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar" "$target/classes")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
IFS=: read -ra aars <<< "$5"
for aar in "${aars[@]}"; do
    [ -n "$aar" ] && unpack "$aar" "$target/test-aar-classes" > /dev/null
done

extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" "${assets[@]}" -I "$framework" -J "$gen" "${extra[@]}" -F "$apk" >&2

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.fenvatec
PROPS
