#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: classes.jar onto the class path (target/classes), res/ for aapt.
# Then Debian's aapt compiles src/main/res with every AAR's res/, makes R for the app, the framework
# and each AAR package, and packs the resource apk that Robolectric reads (test_config.properties).
set -euo pipefail
aars=$1 out=$2 fw=$3
base=$(cd "$(dirname "$0")/../.." && pwd)
res=(-S "$base/src/main/res")
pkgs=(com.elrivio.ckpushapi)
mkdir -p "$out/classes/com/android/tools" "$out/aar-res" "$out/generated-sources/r"
for aar in "$aars"/*.aar; do
	dir="$out/aar-res/$(basename "$aar" .aar)"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		[ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out/classes"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
# The app's assets over the AARs' (a font the date picker loads), as an Android build merges them.
assets="$out/merged-assets"
rm -rf "$assets" && mkdir -p "$assets"
for dir in "$out"/aar-res/*/assets; do [ ! -d "$dir" ] || cp -r "$dir/." "$assets"; done
cp -r "$base/src/main/assets/." "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
	-A "$assets" -I "$fw" -J "$out/generated-sources/r" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
# The project commits its own com.elrivio.rainbirdgeo.Manifest.
rm -f "$out/generated-sources/r/com/elrivio/rainbirdgeo/Manifest.java"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.elrivio.rainbirdgeo
PROPS
