#!/usr/bin/env bash
# Prepares the Android side of the Maven build (called by exec-maven-plugin in `initialize`):
# unpacks the aar libraries (jetifying the old support-library ones), puts their classes on the
# compile and test class paths, and runs Debian's aapt over the app's and the libraries' resources to
# make R classes and target/android/resources.ap_ for Robolectric.
set -euo pipefail
T=target
A=$T/android
U=$T/unpacked
rm -rf "$A" && mkdir -p "$A/gen" "$A/ids/values" "$T/classes" "$T/test-classes" "$T/empty"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFIER_CP="$T/jetifier/*"

# unpack <aar> <classes folder>: unzip, jetify when needed, merge classes.jar and libs/*.jar
unpack() {
  local aar=$1 out=$2 name dir tmp
  name=$(basename "$aar" .aar)
  dir=$U/$name
  # an old support-library aar: its classes use android/support without holding such classes
  unzip -p "$aar" classes.jar > "$U/classes.jar" 2>/dev/null || true
  if unzip -p "$U/classes.jar" 2>/dev/null | grep -a "android/support" >/dev/null &&
    ! unzip -l "$U/classes.jar" | grep " android/support/" >/dev/null; then
    java -cp "$JETIFIER_CP" build/Jetify.java "$aar" "$U/$name-jetified.aar"
    aar=$U/$name-jetified.aar
  fi
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  tmp=$U/tmp && rm -rf "$tmp" && mkdir -p "$tmp"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$tmp"; fi
  done
  rm -f "$tmp/META-INF/MANIFEST.MF"
  for m in "$tmp"/META-INF/*.kotlin_module; do if [ -f "$m" ]; then mv "$m" "$tmp/META-INF/$name-$(basename "$m")"; fi; done
  if [ -d "$tmp/META-INF/services" ]; then
    mkdir -p "$out/META-INF/services"
    for s in "$tmp"/META-INF/services/*; do cat "$s" >> "$out/META-INF/services/$(basename "$s")"; done
    rm -rf "$tmp/META-INF/services"
  fi
  cp -r "$tmp"/. "$out"/
  # aapt v1 does not know two aapt2-era spellings
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g'
  fi
}

# the libraries change only with the pom: unpack them again only then
if [ ! -f $U/done ] || [ pom.xml -nt $U/done ]; then
  rm -rf $U && mkdir -p $U
  for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
  for aar in $T/aars/test/*.aar; do if [ -f "$aar" ]; then unpack "$aar" $T/test-classes; fi; done
  touch $U/done
fi

# resource folders: the app first (it wins), then each main library with resources
RES=(-S src/main/res)
PKGS=com.baidu.ocr.ui:com.umeng.umzid:com.petapp.app
for aar in $T/aars/main/*.aar; do
  dir=$U/$(basename "$aar" .aar)
  if [ -s "$dir/R.txt" ]; then
    PKGS=$PKGS:$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")
    if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
  fi
done
# aapt v1 rejects an @id/x met before any @+id/x: declare every id once, lowest priority
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $U/*/res 2>/dev/null | sed -E 's/@\+?id\///' | sort -u |
    sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'
} > $A/ids/values/ids.xml
RES+=(-S $A/ids)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
cp src/main/AndroidManifest.xml $A/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -M src/main/AndroidManifest.xml \
  "${RES[@]}" "${ASSETS[@]}" -I $FRAMEWORK -J $A/gen -F $A/resources.ap_ >$A/aapt.log 2>&1 ||
  { cat $A/aapt.log; exit 1; }
# aapt v1 writes long javadoc into every R.java: drop comments before compiling
find $A/gen -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s{\n\s*\n}{\n}g'
javac -nowarn -encoding UTF-8 -d $T/classes $(find $A/gen -name R.java)
