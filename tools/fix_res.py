"""Rewrites a library's res folder (a copy under target/) so that Debian's aapt 10 reads it."""
import os
import re
import shutil
import sys

res = sys.argv[1]
macros = {}
for folder in os.listdir(res):
    m = re.search(r'-v(\d+)', folder)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, folder))
for folder in os.listdir(res):
    for name in os.listdir(os.path.join(res, folder)):
        if name.endswith('.xml'):
            text = open(os.path.join(res, folder, name), encoding='utf-8').read()
            for key, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[key] = value
marker = os.path.join(res, '..', '..', '.lstar-declared')
lstar_declared = os.path.exists(marker)
for folder in sorted(os.listdir(res)):
    values = folder.startswith('values')
    for name in os.listdir(os.path.join(res, folder)):
        if not name.endswith('.xml'):
            continue
        path = os.path.join(res, folder, name)
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        if values:
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
            if 'android:lStar' in new:
                decl = '' if lstar_declared else '<attr name="android_lStar" format="float"/>'
                new = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar"/>', new)
                if decl:
                    new = new.replace('</resources>', decl + '</resources>', 1)
                    lstar_declared = True
                    open(marker, 'w').close()
                new = re.sub(r'<item name="android:lStar">[^<]*</item>', '', new)
        else:
            new = new.replace('"@id/', '"@+id/')
            new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)
