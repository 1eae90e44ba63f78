package emulator;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class loaded as MicroEmulator loads a MIDlet, so that the project's resource reads
 * reach target/classes. Classes in a package, JUnit's and this one, stay shared with the parent.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner
{
    /**
     * Static, so the emulator starts once for all loaders in the JVM.
     */
    private static boolean started;
    
    public EmulatorRunner(final Class testClass) throws Exception {
        // Reloading the test class makes its references to project classes resolve through the
        // MIDlet loader.
        super(loader(null).loadClass(testClass.getName()));
    }
    
    /**
     * A loader over target/classes and target/test-classes, with folder first when given, that
     * also serves the resource reads from now on.
     */
    public static ClassLoader loader(final File folder) throws Exception {
        if (!started) {
            Headless.main(new String[0]);
            started = true;
        }
        final MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            public boolean classLoadByParent(final String name) {
                // Project classes sit in the default package, with no dot, so each loader loads
                // its own copy.
                return name.indexOf('.') >= 0;
            }
        };
        // Added first, so its files shadow those in target/classes.
        if (folder != null) {
            loader.addURL(folder.toURI().toURL());
        }
        loader.addURL(new File("target/classes").toURI().toURL());
        loader.addURL(new File("target/test-classes").toURI().toURL());
        // Resource reads go through the newest loader until another call or a test resets it.
        MIDletResourceLoader.classLoader = loader;
        return loader;
    }
}
