#!/usr/bin/env bash
# Compiles the app's resources with those of the AARs (Debian's aapt) into target/app.apk and
# writes the AARs' R classes into target/gen. The hand-written R.java files stay the app's own.
set -eu
t=target
rm -rf $t/aar $t/gen && mkdir -p $t/aar $t/gen
res=(-S src/main/res)
pkgs=()
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f")
  if [ -d "$d/res" ]; then
    # Debian's aapt reads framework-res of API 29: no <id name> in values files, no lStar
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    find "$d/res" -name '*.xml' -exec sed -i '/lStar/d' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.apk -m -J $t/gen \
  --extra-packages "$extra"
rm -f $t/gen/com/example/diatrue/R.java
