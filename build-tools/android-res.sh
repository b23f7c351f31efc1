#!/usr/bin/env bash
# Turns the AARs that Maven resolved into something javac/Robolectric can use, and runs aapt.
#   $1 basedir   $2 build dir (target)   $3 file with the compile-scope .aar paths (class-path order)
#   $4 file with the test-only .aar paths   $5 app package
# Output:
#   target/aars/NN-<name>/            unpacked AARs (NN keeps Maven's dependency order)
#   target/classes, target/test-classes   classes.jar (+ libs/*.jar) of every AAR, unpacked
#   target/generated-sources/r/       R.java for the app and for every AAR package that has resources
#   target/resources.ap_              binary resources + compiled manifest (for Robolectric)
set -euo pipefail
base=$1; build=$2; main_list=$3; test_list=$4; app_pkg=$5
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# --- tools: Debian's aapt + framework-res.apk (API 29). Installed here when missing and we are root.
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1 && [ "${ANDROID_RES_NO_APT:-}" != 1 ]; then
    echo "[android-res] installing aapt + android-framework-res with apt-get"
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "[android-res] need Debian packages 'aapt' and 'android-framework-res' (apt-get install aapt android-framework-res)" >&2
    exit 1
  fi
fi

unzip_to() { # unzip_to <zip> <dir>  (JDK's jar tool, so unzip need not be installed)
  mkdir -p "$2"; (cd "$2" && jar xf "$1")
}

aars="$build/aars"; gen="$build/generated-sources/r"
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$build/classes" "$build/test-classes"

res_args=(); pkgs=()
unpack_list() { # unpack_list <listfile> <classes dir> <collect res+R packages? 1/0> <dir prefix m|t>
  local n=0 f name d files
  [ -s "$1" ] || return 0
  mapfile -t files < <(tr ':' '\n' < "$1" | sed '/^$/d')
  for f in "${files[@]}"; do
    # the test list repeats the compile-scope AARs: keep only the test-only ones
    [ "$4" = t ] && grep -qF "$f" "$main_list" && continue
    n=$((n+1)); name=$(basename "$f" .aar)
    d="$aars/$(printf '%s%02d' "$4" "$n")-$name"
    unzip_to "$f" "$d"
    # library code -> output dir (classes.jar never holds the library's R class)
    [ -f "$d/classes.jar" ] && unzip_to "$d/classes.jar" "$2"
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$2"; done; fi
    if [ "$3" = 1 ]; then
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
      # an R class is needed for every library that has resources (R.txt not empty)
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
}
unpack_list "$main_list" "$build/classes" 1 m
unpack_list "$test_list" "$build/test-classes" 0 t
rm -rf "$build/classes/META-INF" "$build/test-classes/META-INF"

extra=$(printf '%s\n' "${pkgs[@]}" | awk '!seen[$0]++' | paste -sd: -)
echo "[android-res] library R packages: $extra"

# -S order = precedence (left wins, later dirs are --auto-add-overlay'ed): the app first, so its
# resources override any library's; then AARs in Maven's class-path order. That order is NOT a
# topological one (a directly declared appcompat lands after design's subtree), so library-vs-library
# overrides are not Gradle-exact; in support 28 the values duplicated across AARs are identical.
app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  --custom-package "$app_pkg" \
  -J "$gen" \
  -F "$build/resources.ap_"
echo "[android-res] wrote $(find "$gen" -name R.java | wc -l) R.java files and $build/resources.ap_"
