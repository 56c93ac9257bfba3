#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support-library AARs, makes R and the resource
# package with Debian's aapt, and builds the app's native libraries with gcc.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"

res_args=() pkgs=()
for kind in main test; do
  dest=$out/classes; [ $kind = test ] && dest=$out/test-classes
  for aar in "$out/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -J "$out/generated-sources/r" -F "$out/sdktesting.ap_"
# An installed APK holds classes.dex (RecordFileTools reads its time): add an empty one.
(cd "$out" && : > classes.dex && aapt add sdktesting.ap_ classes.dex > /dev/null)
echo "android_resource_apk=$out/sdktesting.ap_" > "$out/test-classes/com/android/tools/test_config.properties"

# Native libraries: the JNI headers of the JDK that runs Maven.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
cc=(gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
stream=$base/src/main/cpp/stream.c
if [ -f "$stream" ]; then
  # One source, one library per class that declares startStream/stopStream.
  while read -r lib cls; do
    "${cc[@]}" -DSTREAM_CLASS="$cls" "$stream" -o "$out/native/lib$lib.so" \
      $(pkg-config --cflags --libs libavformat libavcodec libavutil) -lpthread
  done <<'LIBS'
native-lib-sdk-testing com/pi/testing/sdktesting/activity/SDKTestingActivity
native-lib-tab-camera com/pi/testing/sdktesting/fragment/TabCameraFragment
native-lib-tab-picture-browser com/pi/testing/sdktesting/fragment/TabPictureBrowserFragment
native-lib-business com/pi/testing/sdktesting/activity/BusinessActivity
LIBS
fi
[ -f "$base/src/main/cpp/rtmp.c" ] && "${cc[@]}" "$base/src/main/cpp/rtmp.c" -o "$out/native/libpirtmp.so" $(pkg-config --cflags --libs librtmp)
[ -f "$base/stubs/native/EncodeRenderTexture.c" ] && "${cc[@]}" "$base/stubs/native/EncodeRenderTexture.c" -o "$out/native/libEncodeRenderTexture.so"
exit 0
