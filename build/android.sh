#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, links the app's resources
# with Debian's aapt against framework-res.apk, keeps the committed R ids by pinning them in a
# public.xml, writes the libraries' R classes, and tells Robolectric where the manifest and the
# resource apk are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
committed=("$base/src/main/java/com/fennotro/R.java" "$base/src/main/java/androidx/cardview/R.java")

rm -rf "$t/aar" "$t/res-app" "$t/res-lib" "$t/generated-sources/r" "$t/rlink"
mkdir -p "$t/aar" "$t/res-app" "$t/res-lib" "$t/generated-sources/r" "$t/rlink" "$t/classes" "$t/test-classes/com/android/tools"

# Classes of each AAR go where the compiler and surefire see them; test-only AARs to test-classes.
libres=() ; packages=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in "$t/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar); mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar")
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$out" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ])
    done
    [ $kind = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then
      cp -r "$d/res" "$t/res-lib/$(basename "$d")"
      libres+=("$t/res-lib/$(basename "$d")")
    fi
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
  done
done

# Small fixes that aapt 1 needs in the libraries' resources.
find "$t/res-lib" -path '*/values*/*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g'
# material's layouts name some ids before declaring them
mkdir -p "$t/res-lib/zz-ids/values"
ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$t/res-lib" --include='*.xml' | sed 's#@id/##' | sort -u)
{ echo '<resources>'; for i in $ids; do echo "  <item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } \
  > "$t/res-lib/zz-ids/values/ids.xml"
libres+=("$t/res-lib/zz-ids")

cp -r "$base/src/main/res/." "$t/res-app/"
link() { # link [extra aapt args...]
  local s=(-S "$t/res-app"); for r in "${libres[@]}"; do s+=(-S "$r"); done
  aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${s[@]}" "$@"
}

# Pass 1: which names are defined at all, so that only those get pinned.
link -m -J "$t/rlink" --output-text-symbols "$t/rlink" > "$t/rlink/pass1.log" 2>&1 || { cat "$t/rlink/pass1.log"; exit 1; }
symbols() { # R.java → "type name id" lines
  awk '/static final class/ {for (i=1;i<=NF;i++) if ($i=="class") type=$(i+1)}
       type!="styleable" && /static final int [A-Za-z_0-9]+ *= *[0-9]+;/ {gsub(/[=;]/," "); printf "%s %s 0x%08x\n", type, $5, $6}' "$@"
}
symbols "${committed[@]}" | sort -u > "$t/rlink/committed.txt"
awk '$1=="int" && $2!="styleable" {print $2, $3}' "$t/rlink/R.txt" | sort -u > "$t/rlink/defined.txt"
awk 'NR==FNR {def[$1" "$2]=1; next} ($1" "$2) in def' "$t/rlink/defined.txt" "$t/rlink/committed.txt" > "$t/rlink/pins.txt"
# A type that no committed name pins gets a number after the committed ones (0x18 on) through its
# first entry: aapt 1 lets no type but attr land on 0x01 ("First type is not attr!").
awk 'NR==FNR {pinned[$1]=1; next} !($1 in pinned) && !seen[$1]++ {printf "%s %s 0x7f%02x0000\n", $1, $2, 24 + n++}' \
  "$t/rlink/pins.txt" "$t/rlink/defined.txt" >> "$t/rlink/pins.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  # style names keep their dots in resources (R.style.Theme_Recharge is Theme.Recharge)
  awk '{n=$2; if ($1=="style") gsub(/_/, ".", n); printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, n, $3}' "$t/rlink/pins.txt"
  # ids that only layouts declare (@+id) are declared here too, or aapt may call them undefined
  awk '$1=="id" {printf "  <item type=\"id\" name=\"%s\"/>\n", $2}' "$t/rlink/pins.txt"
  echo '</resources>'
} > "$t/res-app/values/public.xml"

# Pass 2: the resource apk and the libraries' R classes.
IFS=:; extra="${packages[*]}"; unset IFS
link -m -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "$extra" --output-text-symbols "$t/rlink" \
  > "$t/rlink/pass2.log" 2>&1 || { cat "$t/rlink/pass2.log"; exit 1; }
rm -f "$t/generated-sources/r/com/fennotro/R.java" "$t/generated-sources/r/androidx/cardview/R.java"

# Every committed name that res/ defines must have kept its committed id.
awk '$1=="int" {print $2, $3, $4}' "$t/rlink/R.txt" | sort > "$t/rlink/linked.txt"
drift=$(awk 'NR==FNR {id[$1" "$2]=$3; next} (($1" "$2) in id) && id[$1" "$2]!=$3 {print $1"/"$2": committed "$3", linked "id[$1" "$2]}' \
  "$t/rlink/linked.txt" "$t/rlink/committed.txt")
if [ -n "$drift" ]; then echo "resource ids drifted from the committed R.java:"; echo "$drift"; exit 1; fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.fennotro
EOF
