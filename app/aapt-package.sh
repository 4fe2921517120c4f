#!/usr/bin/env bash
# Compiles the app's res/ plus the res/ of every AAR (in Maven's dependency order) with
# Debian's aapt, writes R.java for the app package and for every library package,
# the resource APK (.ap_) and Robolectric's com/android/tools/test_config.properties.
#
# usage: aapt-package.sh AAR_LIST_FILE MANIFEST RES_DIR ASSETS_DIR BUILD_DIR [ANDROID_ALL_JAR [APP_PACKAGES]]
#   AAR_LIST_FILE   output of `dependency:build-classpath -DincludeTypes=aar` (paths joined by ':')
#   ANDROID_ALL_JAR optional: org.robolectric:android-all jar; its android.R$attr gives the public
#                   attrs newer than API 29 (android:lStar, ...), put in a stub "android" package
#                   (framework-stub.apk, id 0x01, real IDs) that aapt reads as a second -I.
#   APP_PACKAGES    optional: more packages (':'-separated) of the app's own code that get an R
#                   of the app's resources (the card-scan overlay's com.sellarel.jlimomapprototype.cardscanner.R).
set -euo pipefail
aar_list=$1 manifest=$2 res=$3 assets=$4 build=$5 android_all=${6:-} app_pkgs=${7:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

gen=$build/generated-sources/r
aars=$build/aar-res
cfg=$build/generated-test-resources/com/android/tools
apk=$build/resources.ap_
rm -rf "$gen" "$aars" "$apk"
mkdir -p "$gen" "$aars" "$cfg"
[ -d "$assets" ] || { assets=$build/empty-assets; mkdir -p "$assets"; }

includes=(-I "$framework")
if [ -n "$android_all" ]; then
  stub=$build/framework-stub
  rm -rf "$stub"; mkdir -p "$stub/res/values" "$stub/cls"
  (cd "$stub/cls" && unzip -q -o "$android_all" 'android/R$attr.class')
  aapt dump resources "$framework" | sed -nE 's/.* android:attr\/([A-Za-z0-9_]+):.*/\1/p' | sort -u > "$stub/have.txt"
  javap -constants -cp "$stub/cls" 'android.R$attr' |
    sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);/\1 \2/p' | sort -u > "$stub/all.txt"
  { echo '<resources>'
    join -v1 "$stub/all.txt" "$stub/have.txt" | while read -r name id; do
      printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
    done
    echo '</resources>'; } > "$stub/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
  aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$build/framework-stub.apk"
  includes+=(-I "$build/framework-stub.apk")
  echo "aapt: framework-stub.apk with $(grep -c '<attr ' "$stub/res/values/attrs.xml") attrs newer than API 29"
fi

app_pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
res_args=(-S "$res")        # first -S wins: app first, then AARs in dependency order
declare -A seen=(["$app_pkg"]=1)
pkgs=()
IFS=: read -r -a pkgs <<< "$app_pkgs"

IFS=: read -r -a files <<< "$(tr -d '\n' < "$aar_list")"
for aar in "${files[@]}"; do
  [ -n "$aar" ] || continue
  d=$aars/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" AndroidManifest.xml 'res/*' -d "$d" || [ $? -eq 11 ]   # 11: no res/ in it
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then
    # aapt2-only syntax that aapt (v1) rejects, rewritten to its aapt1 equivalent:
    #  <id name="x"/>                     -> <item type="id" name="x"/>   ("Found tag id where item is expected")
    #  <attr format=".." name="android:x"/> -> <attr name="android:x"/>   ("Attribute android:x has already been defined")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    #  "@id/x" naming an id defined later in the file -> "@+id/x"   ("No resource found that matches the given name")
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    if [ -n "$pkg" ] && [ -z "${seen[$pkg]:-}" ]; then seen[$pkg]=1; pkgs+=("$pkg"); fi
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${includes[@]}" -A "$assets" "${res_args[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$apk" ${AAPT_EXTRA_ARGS:-}
set +x

cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$(readlink -f "$manifest")
android_merged_assets=$(readlink -f "$assets")
android_custom_package=$app_pkg
PROPS
echo "aapt: R for $app_pkg + ${#pkgs[@]} library packages, $apk"
