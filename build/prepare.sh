#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# resources are compiled with the app's by Debian's aapt into the R classes and the resource apk
# that Robolectric reads (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
stamp=$target/aars.unpacked
if [ ! -f "$stamp" ]; then
	rm -rf "$target/aar"
	for aar in "$target"/aars/*.aar; do
		dir=$target/aar/$(basename "$aar" .aar)
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
		done
	done
	touch "$stamp"
fi
resources=() packages=()
for dir in "$target"/aar/*/; do
	[ -d "$dir/res" ] || continue
	resources+=(-S "$dir/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${resources[@]}" "${assets[@]}" -I "$framework" \
	-J "$target/generated-sources/r" -F "$target/app.ap_" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.pritazo
PROPS
