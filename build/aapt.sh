#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt, and puts the AARs' classes on the class path:
# those of target/aar/main beside the app's classes, those of target/aar/test beside the tests'.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar-res target/generated-sources/r
mkdir -p target/aar-res target/generated-sources/r target/classes target/test-classes
res=()
packages=()
for scope in main test; do
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    for aar in target/aar/$scope/*.aar; do
        dir=target/aar-res/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        if [ -d "$dir/res" ]; then
            # aapt v1 does not know the <id name="..."/> shorthand
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
