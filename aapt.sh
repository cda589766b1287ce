#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#   aapt.sh <basedir> <build dir> <framework-res.apk>
# Input : <build dir>/aars/*.aar       (compile+runtime scope, maven-dependency-plugin copy-dependencies)
#         <build dir>/test-aars/*.aar  (test scope, e.g. androidx.test:monitor pulled by Robolectric)
# Output: <build dir>/classes/         classes.jar of every main aar, extracted
#         <build dir>/test-classes/    classes.jar of every test aar, extracted
#         <build dir>/generated-sources/r/   R.java for the app and every library package (same ids)
#         <build dir>/app.ap_          resource apk (resources.arsc + binary xml + manifest) for Robolectric
set -euo pipefail
BASE=$(cd "$1" && pwd)
T=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes" "$T/tmp"

# extract <zip> into <dir>: unzip if installed (fast), else the JDK's jar tool
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# unpack <aar> into target/aar/<name>, and its classes.jar (+ libs/*.jar) into <classes dir>
unpack() {
  local f=$1 classes=$2 d
  d="$T/aar/$(basename "$f" .aar)"
  extract "$f" "$d"
  if [ -f "$d/classes.jar" ]; then extract "$d/classes.jar" "$classes"; fi
  if [ -d "$d/libs" ]; then
    for j in "$d"/libs/*.jar; do extract "$j" "$classes"; done
  fi
  UNPACKED=$d
}

for f in "$T"/test-aars/*.aar; do
  if [ -e "$f" ]; then unpack "$f" "$T/test-classes"; fi
done

RES_ARGS=()
PKGS=()
for f in "$T"/aars/*.aar; do
  [ -e "$f" ] || continue
  unpack "$f" "$T/classes"
  d=$UNPACKED
  if [ -d "$d/res" ]; then
    # aapt 1 does not know the <id name="x"/> shorthand used by newer aars
    find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  # an R class is needed for every library whose R.txt is not empty (or missing)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && { [ ! -e "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
    PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# One aapt run: app R + every library R (--extra-packages) with identical ids,
# plus target/app.ap_ for Robolectric. App res first = highest priority;
# the library res dirs are overlays (--auto-add-overlay adds their new resources).
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"

