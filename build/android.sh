#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources):
#  - unpacks the AARs Maven copied to target/android/aar, plus React Native's AAR from its npm package,
#    and puts their classes in target/android/classes (Maven puts no AAR on a class path);
#  - runs Debian's aapt over src/main/res and the libraries' res: R classes of the app and the libraries
#    go to target/android/r, the packed resources to target/android/resources.ap_;
#  - writes com/android/tools/test_config.properties so that Robolectric loads that resource apk.
set -euo pipefail
base=$1; target=$2
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/r-txt"
mkdir -p "$out/aar" "$out/unpacked" "$out/classes" "$out/r" "$out/r-txt" "$out/test-config/com/android/tools"

# React Native 0.70.6 is served by npm only; its package holds a Maven layout under android/.
rn="$out/aar/com.facebook.react.react-native-0.70.6.aar"
if [ ! -f "$rn" ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack --silent react-native@0.70.6 >/dev/null && tar xzf react-native-0.70.6.tgz \
     package/android/com/facebook/react/react-native/0.70.6/react-native-0.70.6-release.aar)
  cp "$tmp"/package/android/com/facebook/react/react-native/0.70.6/react-native-0.70.6-release.aar "$rn"
  rm -rf "$tmp"
fi

# The support libraries' and React Native's resources are packed with the app's, and their R classes come
# from aapt. Debian's aapt can't read the androidx libraries' resources (android:attr/lStar, attrs declared
# twice): their R classes come from their R.txt, with ids (or new ones where it gives 0) in package 0x7e,
# which holds no resources.
res_args=(); packages=()
rtxt_to_java() { # package R.txt
  awk -v pkg="$1" '
    { gsub(/0x7f/, "0x7e") }
    $1 == "int" && $2 != "styleable" && $4 == "0x0" { if (!(($2) in tid)) tid[$2] = ++types
      $4 = sprintf("0x7e%02x%04x", tid[$2], ++count[$2]) }
    $1 == "int" || $1 == "int[]" { type = $2; name = $3; val = $4
      for (i = 5; i <= NF; i++) val = val " " $i
      if ($1 == "int[]") { sub(/^\{/, "", val); sub(/\}$/, "", val); decl = "int[] " name " = new int[] {" val "}" }
      else decl = "int " name " = " val
      body[type] = body[type] "    public static " decl ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$2"
}
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$out/classes"; done
    touch "$dir"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$name" in
    androidx.*)
      if [ -s "$dir/R.txt" ]; then mkdir -p "$out/r-txt/${pkg//.//}"; rtxt_to_java "$pkg" "$dir/R.txt" > "$out/r-txt/${pkg//.//}/R.java"; fi
      continue ;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$pkg")
  fi
done

rm -rf "$out/classes/META-INF"

manifest=$base/src/main/AndroidManifest.xml
app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$out/r"; mkdir -p "$out/r"; cp -r "$out/r-txt/." "$out/r/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -J "$out/r" --extra-packages "$extra" -F "$out/resources.ap_"

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=uk.co.tellelio.kindlefire
PROPS
