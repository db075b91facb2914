#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that Maven resolved, links the
# resources with Debian's aapt into R classes and a resources .ap_ for Robolectric, compiles the AIDL
# files with Debian's aidl and writes Robolectric's test_config.properties.
# Usage: android-prep.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
aar=$out/aar
gen=$out/generated-sources
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aar/exploded" "$out/classes" "$out/test-classes/com/android/tools" "$gen/r" "$gen/aidl"

split() { tr ':' '\n' <"$1" | grep -v '^$' || true; }
main_aars=$(split "$aar/main-aars.txt")
all_aars=$(split "$aar/all-aars.txt")

# Fixes AAR/app resources for aapt1 (in the copies, never in src/).
fix_res() {
  local res=$1
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

explode() { # $1 aar file -> prints its exploded dir
  local dir=$aar/exploded/$(basename "$1" .aar)
  if [[ ! -f $dir/.done ]]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    [[ -d $dir/res ]] && fix_res "$dir/res"
    touch "$dir/.done"
  fi
  echo "$dir"
}

unpack_classes() { # $1 exploded dir, $2 target classes dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [[ -f $jar ]] || continue
    unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' || [[ $? == 11 ]]
  done
}

res_args=()
lib_dirs=()
for f in $main_aars; do
  d=$(explode "$f")
  unpack_classes "$d" "$out/classes"
  [[ -d $d/res ]] && res_args+=(-S "$d/res")
  lib_dirs+=("$d")
done
for f in $all_aars; do
  grep -qxF "$f" <<<"$main_aars" && continue
  unpack_classes "$(explode "$f")" "$out/test-classes"
done

# The app's resources, first so that they win a clash.
rm -rf "$aar/app-res" && cp -r "$base/src/main/res" "$aar/app-res" && fix_res "$aar/app-res"
assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
rm -rf "$gen/r" && mkdir -p "$gen/r"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$aar/app-res" "${res_args[@]}" "${assets[@]}" \
  -J "$gen/r" --output-text-symbols "$aar" -F "$out/resources.ap_"

# One R class per library package, with that library's symbols and the merged ids.
for d in "${lib_dirs[@]}"; do
  [[ -f $d/R.txt && -f $d/AndroidManifest.xml ]] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg && $pkg != com.callanix.optimizer ]] || continue
  mkdir -p "$gen/r/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { merged[$2 " " $3] = $0; next }
    { key = $2 " " $3
      if (!(key in merged)) { skipped++; next }
      if (key in seen) next
      seen[key] = 1
      v = merged[key]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "        public static final " $1 " " $3 " = " v ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in body) printf "    public static final class %s {\n%s    }\n", t, body[t]
      print "}"
      if (skipped) printf "%s: %d symbols of other versions skipped\n", pkg, skipped > "/dev/stderr" }
  ' "$aar/R.txt" "$d/R.txt" >"$gen/r/${pkg//.//}/R.java"
done

# AIDL interfaces.
rm -rf "$gen/aidl" && mkdir -p "$gen/aidl"
if [[ -d $base/src/main/aidl ]]; then
  find "$base/src/main/aidl" -name '*.aidl' -print0 | xargs -0 -r -n 1 aidl -I"$base/src/main/aidl" -o"$gen/aidl"
fi

cat >"$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.callanix.optimizer
PROPS
