package unnamed;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class inside the phone: MicroEmulator's headless device starts the MIDlet from
 * target/classes and target/test-classes in its own MIDlet class loader (record stores in memory,
 * file roots under target/phone-home), and the test class is loaded by that same loader, so the
 * test sees the running program. Each test class gets its own JVM (see pom.xml).
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {

    public PhoneRunner(Class test) throws Exception {
        super(start().loadClass(test.getName()));
    }

    private static ClassLoader start() throws Exception {
        File home = new File("target/phone-home").getAbsoluteFile();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.locale", "en-US");
        org.microemu.app.Headless.main(new String[]{
                "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes",
                "--appclassloader", "delegating",
                "--impl", "org.microemu.cldc.file.FileSystem", "Main.Minuet"});
        MIDlet midlet = null;
        for (int i = 0; i < 200 && midlet == null; i++) {
            Thread.sleep(50);
            midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        ClassLoader loader = midlet.getClass().getClassLoader();
        // JUnit's annotations must be the runner's own classes, not copies made by the phone.
        String[] shared = {"org.junit.Test", "org.junit.Before", "org.junit.After",
                "org.junit.runner.RunWith"};
        for (int i = 0; i < shared.length; i++) {
            loader.getClass().getMethod("disableClassPreporcessing", new Class[]{String.class})
                    .invoke(loader, new Object[]{shared[i]});
        }
        loader.loadClass("unnamed.Phone").getMethod("start").invoke(null);
        return loader;
    }
}
