#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml, maven-antrun-plugin):
#  1. links src/main/java into target/src, less the files listed in build/excluded.txt (staged compile);
#  2. unpacks the AARs: their classes into target/classes, their res for aapt;
#  3. runs aapt1: R for the app and every library package, the resource table target/resources.ap_;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
base=${1:-$(pwd)}
cd "$base"
t=target
mkdir -p $t/classes $t/aars $t/aapt

# 1. sources
rm -rf $t/src
cp -r src/main/java $t/src
if [ -f build/excluded.txt ]; then
  grep -vE '^\s*(#|$)' build/excluded.txt | sed -E 's/\s+#.*$//' | while read -r f; do
    rm -f "$t/src/${f#src/main/java/}"
  done
fi

# 2. AARs (once per target/)
if [ ! -f $t/aars/.done ]; then
  for aar in $t/aar-files/*.aar; do
    n=$(basename "$aar" .aar)
    d=$t/aars/$n
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # META-INF stays: kotlinc finds top-level functions through its *.kotlin_module files
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$d/res" ]; then
      # aapt1 reads neither aapt2's <id name=".."/> nor API-31 attributes.
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar|fontProviderSystemFontFamily/d' {} +
    fi
  done
  touch $t/aars/.done
fi

# 3. resources: the app's res plus <public> pins for the ids of the checked-in R*.java
app=$t/aapt/appres
rm -rf $app; cp -r src/main/res $app
python3 src/build/public-pins.py src/main/java/store/denco/assembler $app > $app/values/public.xml
libs=(); pkgs=()
for d in $t/aars/*/; do
  [ -d "$d/res" ] && libs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx store.denco.assembler | paste -sd:)
rm -rf $t/aapt/gen; mkdir -p $t/aapt/gen
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M src/main/AndroidManifest.xml -S $app "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J $t/aapt/gen -F $t/resources.ap_ --output-text-symbols $t/aapt

# 4. Robolectric
cfg=$t/generated-test-resources/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<PROPS
android_resource_apk=$base/$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=store.denco.assembler
PROPS
