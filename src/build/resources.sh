#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs that Maven copied to target/aars onto the
# class path, packages the app's resources with Debian's aapt into target/jamar.ap_ with the R
# classes of the libraries, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() packages=()
for aar in "$T"/aars/*.aar; do
   dir=$T/aar/$(basename "$aar" .aar)
   unzip -qo "$aar" -d "$dir"
   for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
   done
   if [ -d "$dir/res" ]; then
      # aapt 1 knows neither <id name="x"/> nor android:lStar (not in Debian's framework-res).
      find "$dir/res" -name '*.xml' -exec sed -i -E \
         -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
         -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      res+=(-S "$dir/res")
   fi
   packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
   --auto-add-overlay --extra-packages "$extra" \
   -I /usr/share/android-framework-res/framework-res.apk \
   -F "$T/jamar.ap_" -m -J "$T/generated-sources/r"
# The committed R classes of the app and of recyclerview stay and win.
rm -f "$T/generated-sources/r/com/belvovik/jamarpro/R.java" "$T/generated-sources/r/androidx/recyclerview/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/jamar.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belvovik.jamarpro
PROPS
