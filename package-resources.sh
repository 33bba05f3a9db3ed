#!/usr/bin/env bash
# Packages the manifest and the resources with aapt2 into target/resources.apk, at the ids that R.java
# holds, linked against target/android-all.jar.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aapt
rm -rf "$out/res"
mkdir -p "$out/npm"
cp -r src/main/res "$out/res"

# aapt2's stable ids, from R.java: a style's name has dots where its field has underscores
awk '/static final class/ { type = $5 }
  /public static int/ { name = $4; if (type == "style") gsub("_", ".", name); sub(";", "", $6)
    print "dev.valdavel.cubi:" type "/" name " = " $6 }' src/main/java/dev/valdavel/cubi/R.java > "$out/stable-ids.txt"

# the bundled assets of the app's JavaScript: files of npm packages, at the versions that their names carry
declare -A files
for package in @expo-google-fonts/inter@0.4.2 @expo-google-fonts/material-symbols@0.4.33 \
    @expo/vector-icons@15.1.1 expo-router@55.0.13 @react-navigation/elements@2.9.15; do
  dir="$out/npm/node_modules/${package%@*}"
  rm -rf "$dir" && mkdir -p "$dir"
  tar xzf "$out/npm/$(cd "$out/npm" && npm pack "$package" --silent)" -C "$dir" --strip-components=1
done
# a file's R name ends with its path from node_modules on, lower-cased, '/' made '_', other signs dropped
while IFS= read -r file; do
  key=${file#"$out/npm/node_modules/"}
  key=${key%.*}
  key=${key,,}
  key=${key//\//_}
  files[${key//[^a-z0-9_]/}.${file##*.}]=$file
done < <(find "$out/npm/node_modules" -name '*.ttf' -o -name '*.png')
sed -n 's#^dev.valdavel.cubi:\(raw\|drawable\)/\(__node_modules_pnpm_[a-z0-9_]*\) .*#\1 \2#p' "$out/stable-ids.txt" |
while read -r type name; do
  extension=ttf
  [ "$type" = drawable ] && extension=png
  cp "${files[${name##*_node_modules_}.$extension]:?no npm file for $type/$name}" "$out/res/$type/$name.$extension"
done

aapt2 compile --dir "$out/res" -o "$out/res.zip"
aapt2 link -I target/android-all.jar --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" \
  -o target/resources.apk "$out/res.zip"
