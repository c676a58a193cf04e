// aar.groovy - run by maven-scripting-plugin (goal eval, which needs no dependency resolution) in phase
// initialize, BEFORE Maven resolves this project's dependencies.
// 1. Resolves the pom's compile/runtime/test dependencies itself, Gradle-style (newest version wins, androidx
//    same-group [x] pins read as constraints, pom dependencyManagement/BOMs force versions, the missing
//    <type>aar</type> in androidx POMs is taken from the target POM's <packaging>).
// 2. Unpacks every AAR (classes.jar, libs/*.jar, res/, R.txt) under target/aar.
// 3. Replaces the pom's dependencies by that flat list: jars as normal deps (excluding *:*), AAR classes
//    as scope=system deps, so javac, kotlinc and surefire see them.
// 4. Runs Debian's aapt: R.java for the app and every AAR package that has resources, and
//    target/resources.ap_ (resources.arsc) for Robolectric; writes com/android/tools/test_config.properties.
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.apache.maven.model.Resource
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.VersionRangeRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import java.util.zip.ZipFile

def session = project.class.classLoader.loadClass('org.apache.maven.plugin.internal.DefaultLegacySupport')
        .getDeclaredField('SESSION').with { accessible = true; get(null).get().get() }
RepositorySystem system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def newer = { a, b -> b == null || new ComparableVersion(a) > new ComparableVersion(b) }
def ga = { g, a -> "$g:$a".toString() }
File target = new File(project.build.directory)
File aarDir = new File(target, 'aar')

def forced = [:]
project.dependencyManagement?.dependencies?.each { forced[ga(it.groupId, it.artifactId)] = it.version }
// provided/system deps (android-all) and deps with a classifier are left to Maven as they are
def own = project.dependencies.findAll { !(it.scope in ['provided', 'system', 'import']) && !it.classifier }
if (own.isEmpty()) return

def normVersion = { g, a, v ->
    if (!(v.startsWith('[') || v.startsWith('('))) return v
    def inner = v.substring(1, v.length() - 1).split(',', -1)*.trim()
    if (v.startsWith('[') && (inner.size() == 1 || inner[0] == inner[1])) return inner[0]
    def r = system.resolveVersionRange(repoSession, new VersionRangeRequest(new DefaultArtifact("$g:$a:pom:$v"), repos, null))
    if (r.highestVersion == null) throw new IllegalStateException("no version of $g:$a in $v")
    return r.highestVersion.toString()
}
def descCache = [:]
def describe = { String key, String v ->
    def k = "$key:$v".toString()
    if (!descCache.containsKey(k)) {
        def (g, a) = key.split(':')
        def d = system.readArtifactDescriptor(repoSession, new ArtifactDescriptorRequest(new DefaultArtifact("$g:$a:pom:$v"), repos, null))
        def deps = d.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }.collect {
            def x = it.artifact
            if (x.classifier) log.warn("aar.groovy: classifier of $x dropped (not supported)")
            [ga: ga(x.groupId, x.artifactId), v: normVersion(x.groupId, x.artifactId, x.version), ext: x.extension,
             excl: it.exclusions.collect { e -> ga(e.groupId, e.artifactId) }]
        }
        // androidx publishes Gradle constraints as same-group dependencyManagement entries: treat them as such
        def cons = d.managedDependencies.findAll { it.artifact.groupId == g && it.artifact.groupId.startsWith('androidx') }
                .collect { [ga: ga(it.artifact.groupId, it.artifact.artifactId), v: normVersion(g, it.artifact.artifactId, it.artifact.version)] }
        def pom = new File(repoSession.localRepository.basedir, repoSession.localRepositoryManager.getPathForLocalArtifact(new DefaultArtifact("$g:$a:pom:$v")))
        def m = (pom.exists() ? pom.text : '') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/
        descCache[k] = [deps: deps, cons: cons, packaging: m.find() ? m.group(1) : 'jar']
    }
    descCache[k]
}

// pass 1: versions (newest wins, constraints raise versions of modules already in the graph, dependencyManagement forces)
def sel = [:], cons = [:], queue = new ArrayDeque()
own.each { queue << [ga: ga(it.groupId, it.artifactId), v: it.version] }
while (queue) {
    def n = queue.poll()
    def v = forced[n.ga] ?: (newer(cons[n.ga] ?: '0', n.v) ? cons[n.ga] : n.v)
    if (sel[n.ga] && !newer(v, sel[n.ga])) continue
    if (forced[n.ga] && sel[n.ga]) continue
    sel[n.ga] = v
    def d = describe(n.ga, v)
    d.cons.each { c ->
        if (newer(c.v, cons[c.ga])) cons[c.ga] = c.v
        if (sel[c.ga] && !forced[c.ga] && newer(c.v, sel[c.ga])) queue << c
    }
    d.deps.each { queue << it }
}
// pass 2: what is reachable with the selected versions (honouring exclusions), and in which scope
// a module reached again is walked again unless an earlier path to it excluded no more than this one:
// what one path excludes, another may need
def scope = [:], ext = [:], walkedExcl = [:]
def walk
walk = { String key, Set excl, String sc, String e ->
    if (walkedExcl[key]?.any { excl.containsAll(it) }) return
    walkedExcl[key] = (walkedExcl[key] ?: []) + [excl]
    def d = describe(key, sel[key])
    if (!scope.containsKey(key)) {
        scope[key] = sc
        ext[key] = (e == 'aar' || d.packaging == 'aar') ? 'aar' : (d.packaging == 'pom' ? 'pom' : 'jar')
    }
    d.deps.each { x ->
        def (g, a) = x.ga.split(':')
        if (excl.any { it == x.ga || it == "$g:*" || it == "*:$a" || it == '*:*' }) return
        walk(x.ga, (excl + x.excl) as Set, sc, x.ext)
    }
}
def rootExcl = { d -> d.type == 'aar' ? [] as Set : d.exclusions.collect { e -> ga(e.groupId, e.artifactId) } as Set }
own.findAll { it.scope != 'test' }.each { walk(ga(it.groupId, it.artifactId), rootExcl(it), 'compile', it.type) }
own.findAll { it.scope == 'test' }.each { walk(ga(it.groupId, it.artifactId), rootExcl(it), 'test', it.type) }

// download, unpack AARs, hand Maven a flat dependency list
def reqs = scope.keySet().findAll { ext[it] != 'pom' }.collect { k ->
    def (g, a) = k.split(':'); new ArtifactRequest(new DefaultArtifact("$g:$a:${ext[k]}:${sel[k]}"), repos, null)
}
def files = system.resolveArtifacts(repoSession, reqs).collectEntries { [(ga(it.artifact.groupId, it.artifact.artifactId)): it.artifact.file] }
project.dependencies.removeAll(own)
def libs = []   // [res dir, package] of AARs with resources
aarDir.mkdirs()
files.each { k, f ->
    def (g, a) = k.split(':')
    if (ext[k] == 'jar') {
        project.dependencies << new Dependency(groupId: g, artifactId: a, version: sel[k], scope: scope[k],
                exclusions: [new Exclusion(groupId: '*', artifactId: '*')])
        return
    }
    def out = new File(aarDir, "$g-$a")
    def done = new File(out, '.done')
    if (!done.exists() || done.text != "${sel[k]}") {
        out.deleteDir(); out.mkdirs()
        new ZipFile(f).withCloseable { z ->
            z.entries().findAll { !it.directory && it.name ==~ /classes\.jar|libs\/.*\.jar|R\.txt|AndroidManifest\.xml|res\/.*/ }.each { en ->
                def o = new File(out, en.name); o.parentFile.mkdirs(); o.bytes = z.getInputStream(en).bytes
                // aapt2-only syntax that Debian's aapt (v1) rejects: <id name="x"/> in values
                if (en.name ==~ /res\/values[^\/]*\/.*\.xml/) o.text = o.text
                        .replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')   // API 31 attr, not in API 29 framework-res.apk
            }
        }
        done.text = sel[k]
    }
    def jars = [new File(out, 'classes.jar')] + (new File(out, 'libs').listFiles()?.toList() ?: [])
    jars.findAll { it.exists() }.eachWithIndex { j, i ->
        project.dependencies << new Dependency(groupId: g, artifactId: i ? "$a-${j.name}" : a, version: sel[k],
                scope: 'system', systemPath: j.absolutePath)
    }
    def rtxt = new File(out, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        def pkg = (new File(out, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        libs << [new File(out, 'res'), pkg]
    }
}
new File(aarDir, 'resolved.txt').text = files.keySet().sort().collect { "$it:${sel[it]}:${ext[it]}:${scope[it]}" }.join('\n') + '\n'
log.info("aar.groovy: ${files.size()} artifacts, ${files.count { k, f -> ext[k] == 'aar' }} AARs, ${libs.size()} with resources")

// aapt: R.java (app + library packages, same ids) and the resource APK for Robolectric
def base = project.basedir
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
def gen = new File(target, 'generated-sources/aapt'); gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', apk.path]
def resDirs = [new File(base, 'src/main/res')] + libs.collect { it[0] }
resDirs.findAll { it.isDirectory() }.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').isDirectory()) cmd += ['-A', new File(base, 'src/main/assets').path]
def extra = ((libs.collect { it[1] } + (project.properties['aapt.extra.packages'] ?: '').tokenize(',')) as Set) - appPkg
if (extra) cmd += ['--extra-packages', extra.join(':')]
def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
def outText = p.inputStream.text
if (p.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + outText + "\ncommand: " + cmd.join(' '))
project.addCompileSourceRoot(gen.path)
project.dependencyArtifacts = null   // makes Maven resolve the project's dependencies again, now from the flat list

def cfgDir = new File(target, 'generated-test-resources/robolectric')
def cfg = new File(cfgDir, 'com/android/tools/test_config.properties'); cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.path
props['android_merged_assets'] = new File(base, 'src/main/assets').path
props['android_resource_apk'] = apk.path
props['android_custom_package'] = appPkg
cfg.withWriter { props.store(it, 'written by aar.groovy') }
project.addTestResource(new Resource(directory: cfgDir.path))
