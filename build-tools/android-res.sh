#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar-files/{main,test}/.  Does what the Android Gradle plugin would do for unit tests:
#   1. unpack each AAR into target/aar/{main,test}/<name>/
#   2. put each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
#      target/classes (main AARs) or target/test-classes (test-scope AARs, e.g. androidx.test:monitor)
#   3. rewrite the AAR resources that aapt v1 (Debian) can't read (aapt2-era syntax, API 30+ qualifiers)
#   4. aapt package: app res + all AAR res -> target/resources.ap_ (read by Robolectric) and
#      R.java for the app package and every AAR package -> target/generated-sources/r
# Usage: android-res.sh <project basedir> <build dir> <framework-res.apk>
set -euo pipefail
BASE=$1
OUT=$2
FW=${3:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: $FW not found (apt-get install -y android-framework-res)" >&2; exit 1; }

AAR=$OUT/aar
rm -rf "$AAR" "$OUT/generated-sources/r"
mkdir -p "$AAR" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"

for kind in main test; do
  dest=$OUT/classes
  [ "$kind" = test ] && dest=$OUT/test-classes
  for f in "$OUT/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=$AAR/$kind/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # keep META-INF/*.kotlin_module (kotlinc needs them to see top-level functions such as androidx.core.view.children)
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done

# --- make AAR resources digestible by aapt v1 against the API 29 framework ---
# resource dirs qualified for API 30+ reference framework resources that framework-res.apk (API 29) lacks
find "$AAR/main" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
# values: <id name=".."/> -> <item type="id">; no format= on android: attrs in styleables; dimen holding a fraction
find "$AAR/main" -path '*/res/values*' -name '*.xml' -exec perl -0pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
  s#<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
' {} +
# layouts etc.: aapt v1 wants @+id on the first use of an id (aapt2 allows forward @id references)
find "$AAR/main" -path '*/res/*' -name '*.xml' -not -path '*/res/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +

# --- link ---
res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$AAR/main"/*/; do
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the framework's own R classes (com.zenmetor.ui.R, com.zenmetor.recyceler.R) come from the app's res/ too
pkgs+=(com.zenmetor.ui com.zenmetor.recyceler)
extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"

# BuildConfig, as the Android Gradle plugin writes it for a debug build
set +x
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$OUT/generated-sources/r/${pkg//.//}"
printf 'package %s;\n\npublic final class BuildConfig {\n  public static final boolean DEBUG = true;\n}\n' "$pkg" \
  > "$OUT/generated-sources/r/${pkg//.//}/BuildConfig.java"
