#!/usr/bin/env bash
# Links the app's and the libraries' Android resources with Debian's aapt2, writes R for the app and for every
# library package, a resources apk that also holds src/main/assets, and the test_config.properties Robolectric reads.
# The libraries' classes are unpacked into target/classes, as Maven puts no AAR on a class path.
# args: project dir, build dir, app package
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd); PKG=$3
AAPT2=${AAPT2:-aapt2}; FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT2" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: needs aapt2 and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2; exit 1; fi
MANIFEST=$BASE/src/main/AndroidManifest.xml; APP_RES=$BASE/src/main/res; APP_ASSETS=$BASE/src/main/assets
AARS=$OUT/aar; LIBS=$OUT/aar-unpacked; FLAT=$OUT/android/flat; GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_; CLASSES=$OUT/classes; CFG=$OUT/generated-test-resources/robolectric/com/android/tools
if command -v unzip >/dev/null 2>&1; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi
rm -rf "$LIBS" "$GEN" "$FLAT"; mkdir -p "$LIBS" "$GEN" "$FLAT" "$CLASSES" "$CFG"
res_args=(); pkgs=(); shopt -s nullglob
for aar in $(ls "$AARS"/*.aar 2>/dev/null | sort); do
  name=$(basename "$aar" .aar); dir=$LIBS/$name; mkdir -p "$dir"; x "$aar" "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$j" ] && x "$j" "$CLASSES"; done
  rm -rf "$CLASSES/META-INF/MANIFEST.MF"
  # the old support library is there for Glide 3's types only: its classes, not its resources
  case $name in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -mindepth 1 -maxdepth 1 -type d -name '*-v3[0-9]' -exec rm -rf {} +   # API 30+ res
    "$AAPT2" compile --dir "$dir/res" -o "$FLAT/$name.zip"
    res_args+=(-R "$FLAT/$name.zip")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
done
"$AAPT2" compile --dir "$APP_RES" -o "$FLAT/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=(); [ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")
# later overlays win: the libraries first, the app last; the stable ids keep the numbers the first commit uses
"$AAPT2" link --auto-add-overlay -I "$FRAMEWORK" --manifest "$MANIFEST" --java "$GEN" \
  --stable-ids "$BASE/build/stable-ids.txt" ${extra:+--extra-packages "$extra"} "${asset_args[@]}" \
  "${res_args[@]}" -R "$FLAT/app.zip" -o "$APK"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$APK" "$PKG" > "$CFG/test_config.properties"
