#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml). Maven puts no AAR on a class path: this unpacks each AAR
# that Maven copied to target/aar, puts its classes in target/classes, and compiles src/main/res
# together with the AARs' res/ through Debian's aapt into R.java, for the app and for each AAR's
# package, and into target/resources.ap_, the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
res_args=(-S ../src/main/res)
packages=()
for aar in aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" classes
    (cd "$dir" && jar xf "../$(basename "$aar")")
    (cd classes && jar xf "../$dir/classes.jar")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
