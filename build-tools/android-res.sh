#!/usr/bin/env bash
# Build step (run by maven-antrun in phase initialize): unpacks the AARs that maven-dependency copied to
# target/aar-files, puts their classes into target/classes, makes their res/ linkable by Debian's aapt 10,
# links src/main/res into the resources APK that Robolectric reads and writes every R class.
set -eu
target=$1 framework=$2 packages=$3
base=$(dirname "$target")
classes=$target/classes aars=$target/aar
# target/src-main is copied anew in generate-sources, and the project's own classes are compiled anew: a file
# put on the not-yet-built list must linger neither as a source nor as a class file
rm -rf "$target/src-main"
for d in $(cd "$base" && find src/main/java stubs/lib -name '*.java' -o -name '*.kt' 2>/dev/null | sed -E 's#^(src/main/java|stubs/lib)/##; s#/[^/]*$##' | sort -u); do
  rm -f "$target/classes/$d"/*.class
done
mkdir -p "$classes" "$aars" "$target/android" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resdirs=() extra=$packages
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar) dir=$aars/$(basename "$f" .aar)
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
    # aapt 10 links API-29-era resources: the known edits to these unpacked copies
    if [ -d "$dir/res" ]; then
      grep -rlE '<id name=|format="[a-z|]+"' "$dir/res" --include=*.xml | xargs -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[A-Za-z]+") format="[a-z|]+"#\1#g'
      grep -rl '"@id/' "$dir/res" --include=*.xml | grep '/layout' | xargs -r sed -i 's#"@id/#"@+id/#g'
      grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i -E '/<attr name="android:lStar"\s*\/>/d'
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes" -x 'META-INF/MANIFEST.MF'; fi
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$pkg" ]; then extra=$extra:$pkg; fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay -M "${MANIFEST:-$base/src/main/AndroidManifest.xml}" -I "$framework" \
  -S "${RES:-$base/src/main/res}" "${resdirs[@]}" "${assets[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/android/resources.ap_"
# core reads ColorStateListItem_android_lStar, an attribute that API 29 lacks: point it at the library's own lStar
awk '{print} /public static (final )?int ColorStateListItem_lStar *=/{l=$0; sub(/ColorStateListItem_lStar/,"ColorStateListItem_android_lStar",l); if (!done) print l; done=1}' \
  "$target/generated-sources/r/androidx/core/R.java" > "$target/r.tmp" && mv "$target/r.tmp" "$target/generated-sources/r/androidx/core/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.vipnet.connect
PROPS
