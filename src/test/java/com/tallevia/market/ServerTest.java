package com.tallevia.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base class of Robolectric tests that talk to the stub server (stubs/server). It starts the server once per
 * JVM on a random port and points System property market.host (read by http/Constant.Host) at it, reloads
 * the seed before each test, and waits for replies, which OkHttp posts to the main Looper.
 *
 * <p>Robolectric loads this class again for each sandbox (one class loader per SDK/mode combination), so the
 * server is reached through the copy of com.tallevia.stub.StubServer that the JVM's class path loads, by
 * reflection, with JDK types only: every sandbox shares that one server.
 *
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * public class CreatePatientTest extends ServerTest {
 *     &#64;Test public void createsPatient() {
 *         CreatePatientActivity a = Robolectric.buildActivity(CreatePatientActivity.class, intent).setup().get();
 *         ... type name and mobile, click next ...
 *         waitUntil(a::isFinishing);
 *         assertEquals("doc01", find("patients", "patientName", "张三").get("doctorId").getAsString());
 *     }
 * }
 * </pre>
 */
public abstract class ServerTest {

    /** The stub server's base URL, "http://127.0.0.1:port/". */
    protected static final String HOST = (String) stub("startForTests");

    /** Runs before Robolectric creates the Application, so market.host is set before any app class reads it. */
    @BeforeClass
    public static void pointAppAtStub() {
        System.setProperty("market.host", HOST);
    }

    @Before
    public void resetStub() {
        stub("resetForTests");
    }

    /** A copy of the server's store as it is now: {"patients": [...], "doctors": [...], ...}. */
    protected static JsonObject store() {
        return JsonParser.parseString((String) stub("storeJsonForTests")).getAsJsonObject();
    }

    /** The first object of a store collection whose key has this string value, or null. */
    protected static JsonObject find(String collection, String key, String value) {
        JsonArray items = store().getAsJsonArray(collection);
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs the main Looper until condition holds; fails the test after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Object stub(String method) {
        try {
            Class<?> server = Class.forName("com.tallevia.stub.StubServer", true, ClassLoader.getSystemClassLoader());
            return server.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stub server: " + method, e);
        }
    }
}
