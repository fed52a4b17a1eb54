#!/usr/bin/env bash
# Links the app's and its libraries' resources with Debian's aapt 1 (run by Maven in
# generate-sources, after the AARs are copied to target/aars):
#  - unpacks each AAR, puts its classes on the class path (target/classes) and its res/ in the link;
#  - writes the resources apk, gives it the committed ids (swap_types.py) and the R classes of the
#    library packages (the app's own R and androidx.recyclerview's are committed);
#  - writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/r-raw" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/r-raw" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 reads neither <id name=".."/> nor a format on a redeclared android: attr.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        res_args+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        [ "$pkg" != androidx.recyclerview ] && packages+=("$pkg")
    fi
done

# aapt 1 also rejects forward @id/ references: every @+id/ of the libraries is declared up front.
mkdir -p "$T/aar/ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T"/aar/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aar/ids/values/ids.xml"
res_args+=(-S "$T/aar/ids")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$FW" \
    --custom-package com.zenlavex.app --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/r-raw" -F "$T/resources.ap_"

python3 build/swap_types.py "$T/resources.ap_" "$T/resources.apk" "$T/r-raw" \
    src/main/java/com/zenlavex/app/R.java src/main/java/androidx/recyclerview/R.java
rm -f "$T/r-raw/com/zenlavex/app/R.java"
cp -r "$T/r-raw/." "$T/generated-sources/r/"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.apk
android_merged_assets=$root/$T/assets
android_custom_package=com.zenlavex.app
EOF
