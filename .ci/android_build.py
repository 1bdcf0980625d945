"""Android part of the Maven build: unpacks the AARs onto the class path, links the app's and the
libraries' resources with aapt into R.java and a resource APK, and merges the manifests for
Robolectric (see src/test/resources/com/android/tools/test_config.properties)."""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, 'target')
package = 'com.telvatro.radiolite'

if not shutil.which('aapt') or not os.path.exists(framework):
    subprocess.check_call('apt-get update -qq && apt-get install -y -qq aapt android-framework-res',
                          shell=True)


def unpack(aar_dir, classes_dir, res_root, skip=()):
    """Unzips each AAR's jars into classes_dir and its res into res_root; returns the manifests."""
    manifests = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        if name + '.aar' in skip:
            continue
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(z.open(entry)) as jar:
                        for f in jar.namelist():
                            if not f.endswith('/') and not f.startswith('META-INF/'):
                                jar.extract(f, classes_dir)
                elif entry.startswith('res/') and not entry.endswith('/') and res_root:
                    z.extract(entry, os.path.join(res_root, name))
                elif entry == 'AndroidManifest.xml':
                    manifests.append(z.read(entry).decode('utf-8'))
    return manifests


def fix_res(res_dir):
    """Rewrites what Debian's aapt rejects in library resources."""
    for path in glob.glob(os.path.join(res_dir, '**', '*.xml'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        if '/layout' in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def merge(into, other):
    """Adds other's children to into, merging children that share a tag and android:name."""
    for child in other:
        key = (child.tag, child.get(ANDROID + 'name'))
        same = [c for c in into if (c.tag, c.get(ANDROID + 'name')) == key and key[1] is not None]
        if same:
            merge(same[0], child)
        elif child.tag not in ('uses-sdk',):
            into.append(child)


classes = os.path.join(target, 'classes')
res_root = os.path.join(target, 'aar-res')
stamp = os.path.join(target, 'aars.stamp')
if not os.path.exists(stamp):
    shutil.rmtree(res_root, ignore_errors=True)
    manifests = unpack(os.path.join(target, 'aars'), classes, res_root)
    unpack(os.path.join(target, 'test-aars'), os.path.join(target, 'test-classes'), None,
           os.listdir(os.path.join(target, 'aars')))
    fix_res(res_root)
    with open(stamp, 'w') as f:
        f.write('\n<!--aar-->\n'.join(manifests))
with open(stamp) as f:
    manifests = [m for m in f.read().split('\n<!--aar-->\n') if m.strip()]

ET.register_namespace('android', ANDROID[1:-1])
ET.register_namespace('tools', 'http://schemas.android.com/tools')
app = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml')).getroot()
libraries = []
for text in manifests:
    lib = ET.fromstring(text.replace('${applicationId}', package))
    libraries.append(lib.get('package'))
    for child in lib:
        same = [c for c in app if c.tag == child.tag and child.tag == 'application']
        if same:
            merge(same[0], child)
        elif child.tag not in ('uses-sdk',):
            merge(app, [child])
merged_dir = os.path.join(target, 'merged')
os.makedirs(merged_dir, exist_ok=True)
merged = os.path.join(merged_dir, 'AndroidManifest.xml')
ET.ElementTree(app).write(merged, encoding='utf-8', xml_declaration=True)

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--extra-packages', ':'.join(p for p in libraries if p),
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-I', framework, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
           '-S', os.path.join(base, 'src/main/res')]
for res in sorted(glob.glob(os.path.join(res_root, '*', 'res'))):
    command += ['-S', res]
subprocess.check_call(command)
