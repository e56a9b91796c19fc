package com.lorvovel.aaravsoftware.prescription;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test support: the app's server stand-in (one per JVM), waiting on the main looper, and signing in through Login. */
final class AppTestSupport {

    static final URI SERVER = URI.create(Login.serverIp);

    /** Starts stubs/AppServerStub.java on the port of the setting server.url, unless it already answers there. */
    static void startServer() throws Exception {
        if (answers()) {
            return;
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AppServerStub.java",
                String.valueOf(SERVER.getPort())).redirectErrorStream(true)
                .redirectOutput(new File("target/app-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers()) {
            assertTrue("the server stand-in did not start", server.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket(SERVER.getHost(), SERVER.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Points Login.serverIp at a server that refuses every request with 403, runs the step, then points it back. */
    static void withRefusingServer(Callable<?> step) throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", x -> {
            x.sendResponseHeaders(403, 7);
            x.getResponseBody().write("refused".getBytes());
            x.close();
        });
        refusing.start();
        String server = Login.serverIp;
        Login.serverIp = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        try {
            step.call();
        } finally {
            Login.serverIp = server;
            refusing.stop(0);
        }
    }

    /** Runs the main looper until done holds; network answers arrive on real threads. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs in through Login as a person would and returns the Intent it started (Home), or null if it stayed. */
    static Intent signIn(String email, String password, String language) throws Exception {
        startServer();
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        Spinner spinner = (Spinner) login.findViewById(R.id.language);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(language)) {
                spinner.setSelection(i);
            }
        }
        login.findViewById(R.id.login).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end
                && org.robolectric.shadows.ShadowToast.getLatestToast() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(login).getNextStartedActivity();
    }
}
