#!/usr/bin/env bash
# Links src/main/res and src/main/AndroidManifest.xml with aapt2 into the resource apk that
# Robolectric reads, and gives every resource the id that the committed R.java gives it.
# Usage: link-resources.sh FRAMEWORK_RES_APK BUILD_DIR
set -euo pipefail
framework=$1
out=$2/res
cd "$(dirname "$0")"
mkdir -p "$out" "$2/test-classes/com/android/tools"

# "type/name = id" for each int field of an R.java
ids() {
    awk '/static final class/ {type = $5}
         /static final int / {split($5, f, "[=;]"); print "hk.com.quanevio.jvcremote:" type "/" f[1] " = " f[2]}' "$1" | sort
}
ids src/main/java/hk/com/quanevio/jvcremote/R.java > "$out/stable-ids.txt"

rm -rf "$out/r"
aapt2 compile --dir src/main/res -o "$out/compiled.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" \
    --java "$out/r" -o "$out/app-resources.apk" "$out/compiled.zip"

# The generated R is not compiled; it only proves that each id matches the committed one.
wrong=$(ids "$out/r/hk/com/quanevio/jvcremote/R.java" | comm -23 - "$out/stable-ids.txt")
if [ -n "$wrong" ]; then
    echo "resources whose id is not the one R.java gives:" >&2
    echo "$wrong" >&2
    exit 1
fi

echo "android_resource_apk=$(cd "$out" && pwd)/app-resources.apk" > "$2/test-classes/com/android/tools/test_config.properties"
