#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin has copied
# the compile-scope AARs to target/aar-files/main and all AARs to target/aar-files/all,
# and tools/Jetify.java has rewritten target/aar-files/main to target/aar-files/jetified.
#  - unpacks them into target/aars/<groupId.artifactId-version>/ and (test-only ones) target/test-aars/
#  - links app + library resources with Debian's aapt (v1) against framework-res.apk (API 29)
#  - writes R.java for the app package and for every library package (--extra-packages)
#  - writes target/android/resources.ap_ (binary resources + manifest + assets) for Robolectric
#  - copies the AARs' classes.jar (and libs/*.jar) contents into target/classes, which is on the
#    compile and test class paths (Maven puts no AAR on a class path), and the test-only AARs'
#    classes into target/test-classes (test compile + surefire class path)
# usage: android-res.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1
out=$2
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
apkdir=$out/android
rm -rf "$gen" && mkdir -p "$gen" "$apkdir" "$out/classes" "$out/test-classes"

# unpack the AARs copied by maven-dependency-plugin (copy-dependencies, includeTypes=aar)
unpack_all() { # <dir of .aar files> <dest>
  rm -rf "$2" && mkdir -p "$2"
  local f
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    local n; n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$2/$n"
  done
}
unpack_all "$out/aar-files/jetified" "$out/aars"
# test-only AARs (androidx.test:monitor, espresso-idling-resource, ...): in aar-files/all but not in aar-files/main
rm -rf "$out/aar-files/testonly" && mkdir -p "$out/aar-files/testonly"
for f in "$out"/aar-files/all/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$out/aar-files/main/$(basename "$f")" ] || cp "$f" "$out/aar-files/testonly/"
done
unpack_all "$out/aar-files/testonly" "$out/test-aars"

extract_jar() { # <jar> <dest dir>. Keep META-INF/*.kotlin_module (Kotlin top-level/extension functions)
  # and META-INF/services; drop the manifest and signature files. (unzip warns, exit 0, if none match)
  unzip -qo "$1" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null
}

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="\(.*\)"/\1/'; }
app_pkg=$(pkg_of "$manifest")

res_args=(-S "$base/src/main/res")
# library resources that come with the stand-ins in stubs/
[ -d "$base/stubs/res" ] && res_args+=(-S "$base/stubs/res")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
extra=()
for d in "$out"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # an R class is needed for every library that has resources of its own or refers to some (R.txt)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && extra+=("$p")
  fi
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then extract_jar "$j" "$out/classes"; fi
  done
done
for d in "$out"/test-aars/*/; do
  [ -d "$d" ] || continue
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then extract_jar "$j" "$out/test-classes"; fi
  done
done

extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
echo "aapt: app package $app_pkg; ${#extra[@]} library packages: $extra_pkgs"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$FW" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra_pkgs" \
  -J "$gen" \
  -F "$apkdir/resources.ap_"
