package unnamed;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class inside the phone: MicroEmulator's headless device starts the MIDlet from the
 * program's and the tests' class folders in its own MIDlet class loader (record stores in memory,
 * file roots under phone-home beside the test classes), and the test class is loaded by that same
 * loader, so the test sees the running program. Each test class gets its own JVM (see pom.xml).
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {

    public PhoneRunner(Class test) throws Exception {
        // Loading the test class through the phone's loader makes its references to program
        // classes resolve to the classes of the running MIDlet.
        super(start().loadClass(test.getName()));
    }

    private static ClassLoader start() throws Exception {
        String tests = location(PhoneRunner.class);
        // initialize is false, so Minuet is only located to find the program's class folder; its
        // static code never runs in the runner's loader.
        String classes = location(Class.forName("Main.Minuet", false, PhoneRunner.class.getClassLoader()));
        File home = new File(new File(tests).getParentFile(), "phone-home");
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.locale", "en-US");
        org.microemu.app.Headless.main(new String[]{
                "--appclasspath", classes + File.pathSeparator + tests,
                "--appclassloader", "delegating",
                "--impl", "org.microemu.cldc.file.FileSystem", "Main.Minuet"});
        MIDlet midlet = null;
        // Waits at most 200 × 50 ms = 10 s for the MIDlet to appear; if it never does, midlet
        // stays null and the next line throws NullPointerException.
        for (int i = 0; i < 200 && midlet == null; i++) {
            Thread.sleep(50);
            midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        ClassLoader loader = midlet.getClass().getClassLoader();
        // JUnit's annotations must be the runner's own classes, not copies made by the phone, and
        // the JDK's web server cannot be rewritten by the phone's class loader.
        String web = "com.sun.net.httpserver.";
        String[] shared = {"org.junit.Test", "org.junit.Before", "org.junit.After",
                "org.junit.runner.RunWith", web + "HttpServer", web + "HttpsServer",
                web + "HttpHandler", web + "HttpExchange", web + "HttpsExchange", web + "Headers",
                web + "HttpContext", web + "HttpsConfigurator", web + "HttpsParameters",
                web + "Filter", web + "Authenticator", web + "spi.HttpServerProvider"};
        // This must happen before any of these classes is loaded through the phone's loader, so
        // before Phone.start and before the test class is loaded.
        for (int i = 0; i < shared.length; i++) {
            loader.getClass().getMethod("disableClassPreporcessing", new Class[]{String.class})
                    .invoke(loader, new Object[]{shared[i]});
        }
        // Phone.start is called through the phone's loader, so it sees the same program classes as
        // the MIDlet.
        loader.loadClass("unnamed.Phone").getMethod("start").invoke(null);
        return loader;
    }

    private static String location(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
