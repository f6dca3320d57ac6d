#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (the list in target/aars.txt), puts their classes into
# target/classes, and has Debian's aapt link the app's resources with theirs: R.java for the app and
# every library package goes to target/generated-sources/r, the resource package to
# target/projectpix.ap_, and Robolectric is told where it is.
#   resources.sh <basedir>
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
IFS=: read -ra files < "$target/aars.txt" || true
for aar in "${files[@]}"; do
  name=$(basename "$aar" .aar)
  # material-dialogs is built on the support library: its AndroidX rewrite stands in for it
  [ -f "$target/jetified/$name.aar" ] && aar=$target/jetified/$name.aar
  dir=$aars/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    # aapt 1 does not know <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    # material-dialogs' progress layouts need its progress-bar library, which no registry serves
    rm -f "$dir"/res/layout*/md_*progress*.xml
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # the committed androidx.cardview.R keeps its own values
  [ "$package" = androidx.cardview ] || packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/projectpix.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/projectpix.ap_
android_custom_package=com.zenderix.projectpix
android_merged_manifest=$base/src/main/AndroidManifest.xml
EOF
