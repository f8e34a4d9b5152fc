#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin:copy-dependencies put
#   target/aar-files/*.aar       (main AARs: appcompat, core, activity, fragment, ...)
#   target/test-aar-files/*.aar  (test-only AARs: androidx.test:monitor from Robolectric)
# It
#   1. unpacks each AAR to target/aars/<name>/ (classes.jar, res/, AndroidManifest.xml, ...)
#   2. unzips classes.jar (+ libs/*.jar) into target/classes or target/test-classes,
#      which is how those classes get onto Maven's compile / test class paths
#   3. runs aapt (v1) over the app's res + every AAR's res:
#        target/app-resources.ap_     binary resources for Robolectric
#        target/generated-sources/r/  R.java for the app package and every AAR package
set -euo pipefail
BASEDIR="${1:-.}"
cd "$BASEDIR"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
T=target
GEN=$T/generated-sources/r
OUT=$T/app-resources.ap_

unz() { # unz ZIP DEST [unzip-args...]
  local z=$1 d=$2; shift 2; mkdir -p "$d"
  unzip -qq -o "$z" "$@" -d "$d" || [ $? -eq 11 ]   # 11: an -x pattern matched nothing
}
unz_classes() { # unz_classes JAR DEST: class files only, no META-INF
  if unzip -Z1 "$1" | grep -q '^META-INF/'; then unz "$1" "$2" -x 'META-INF/*'; else unz "$1" "$2"; fi
}

unpack_set() { # unpack_set AAR_DIR UNPACK_DIR CLASSES_DIR
  local src=$1 dst=$2 cls=$3 a n
  rm -rf "$dst"; mkdir -p "$dst" "$cls"
  [ -d "$src" ] || return 0
  for a in "$src"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar)
    unz "$a" "$dst/$n"
    if [ -f "$dst/$n/classes.jar" ]; then unz_classes "$dst/$n/classes.jar" "$cls"; fi
    for j in "$dst/$n"/libs/*.jar; do
      if [ -e "$j" ]; then unz_classes "$j" "$cls"; fi
    done
  done
}

unpack_set $T/aar-files      $T/aars      $T/classes
unpack_set $T/test-aar-files $T/test-aars $T/test-classes

# aapt v1 only knows <item type="id" name=".."/>, not the newer <id name=".."/> short form
find $T/aars -path '*/res/values*' -name '*.xml' -exec \
  sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +

# Framework attrs newer than the -I framework apk (API 29) that AARs reference in
# <declare-styleable>s: drop them there, then (after aapt) alias R.styleable.X_android_A
# to the library's own twin attr R.styleable.X_A, so precompiled AAR code still links.
NEWER_ANDROID_ATTRS="${NEWER_ANDROID_ATTRS:-lStar}"
for a in $NEWER_ANDROID_ATTRS; do
  find $T/aars -path '*/res/values*' -name '*.xml' -exec \
    sed -i "/<attr name=\"android:$a\"[[:space:]]*\/>/d" {} +
done

rm -rf "$GEN"; mkdir -p "$GEN"
args=(package -f -m --auto-add-overlay
      -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -J "$GEN" -F "$OUT"
      -S src/main/res)
pkgs=()
for d in $T/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "${d%/}/res"); fi
done
pkgs+=(com.gallalio.android.UVCCamera)   # the UVC camera library's R, used by three files
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
echo "aapt ${args[*]}"
aapt "${args[@]}"

for a in $NEWER_ANDROID_ATTRS; do
  find "$GEN" -name R.java -exec sed -i -E \
    "s/^([[:space:]]*)public static final int ([A-Za-z0-9_]+)_${a}[[:space:]]*=[[:space:]]*([0-9]+);/&\n\1public static final int \2_android_${a}=\3;/" {} +
done
