#!/bin/bash
# Puts the Android libraries (AARs) that Maven unpacked on the class path and links all resources
# with Debian's aapt: R classes for the app and each library, and the resource APK that Robolectric loads.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# Maven copied the AARs to aars/ and test-aars/: unpack each beside itself.
for file in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  [ -f "$file" ] || continue
  rm -rf "${file%.aar}" && unzip -qo "$file" -d "${file%.aar}"
done

res_args=() packages=(co.belrabex.hyperkyc co.belrabex.hypersnapsdk)
for aar in "$target"/aars/*/ "$target"/test-aars/*/; do
  [ -d "$aar" ] || continue
  name="$(basename "$aar")"
  out="$target/classes"
  # test-aars/ holds every AAR of the test class path: only those that the app lacks are the tests' own.
  case "$aar" in "$target"/test-aars/*) [ -d "$target/aars/$name" ] && continue; out="$target/test-classes" ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  [ -n "$package" ] && packages+=("$package")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$target/aar-res/$name" && cp -r "$aar/res" "$target/aar-res/$name"
    # Android 10's framework has no android:lStar, and it refuses a format on android: attributes.
    find "$target/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/' \
      -e 's/<attr \(format="[^"]*" \)\?name="\(android:[^"]*\)" format="[^"]*"/<attr name="\2"/' \
      -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/' {} +
    find "$target/aar-res/$name" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//' {} +
    res_args+=(-S "$target/aar-res/$name")
  fi
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra="$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.bramenia | paste -sd: -)"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.bramenia
PROPS
