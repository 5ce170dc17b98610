#!/usr/bin/env bash
# Puts the AndroidX AARs that maven-dependency-plugin copied to <target>/aar/{compile,test} on the
# class paths (their jars unzipped into classes/ and test-classes/), then links every main AAR's
# resources with Debian's aapt into <target>/resources.ap_ (for Robolectric) and the R classes
# into <target>/generated-sources/r (compiled by javac).
# Usage: aars.sh <target dir> <AndroidManifest.xml>
set -euo pipefail
target=$1
manifest=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar/unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in compile test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
        done
        [ "$scope" = compile ] || continue
        if [ -d "$dir/res" ]; then
            # aapt 1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
                -e '/android:lStar/d' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

# core's ColorStateListInflaterCompat links against ColorStateListItem_android_lStar, dropped above.
find "$target/generated-sources/r" -name R.java -exec sed -i -E \
    's/^([[:space:]]*)public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar=\3;/' {} +
