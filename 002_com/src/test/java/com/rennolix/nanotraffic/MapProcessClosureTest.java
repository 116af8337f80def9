package com.rennolix.nanotraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.Test;

public class MapProcessClosureTest {

    /**
     * MapProcess's constructor needs the fonts of the encrypted config; the closure only counts its
     * frameRate down, so the test takes a MapProcess whose constructor has not run.
     */
    private static MapProcess bareMapProcess() throws Exception {
        Class unsafeClass = Class.forName("sun.misc.Unsafe");
        Field f = unsafeClass.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (MapProcess) unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), MapProcess.class);
    }

    @Test
    public void countsDownWhileReadyAndCancelsItselfAtZero() throws Exception {
        MapProcess process = bareMapProcess();
        process.frameRate = 2;
        MapProcessClosure closure = new MapProcessClosure(process);
        Timer timer = new Timer();
        timer.schedule(closure, 60000L, 60000L);
        try {
            TCanvas.ready = false;
            closure.run();
            assertEquals(2, process.frameRate);
            TCanvas.ready = true;
            closure.run();
            assertEquals(1, process.frameRate);
            closure.run();
            assertEquals(0, process.frameRate);
            assertFalse(closure.cancel()); // it has cancelled itself already

            MapProcessClosure atZero = new MapProcessClosure(process);
            timer.schedule(atZero, 60000L, 60000L);
            atZero.run();
            assertEquals(0, process.frameRate);
            assertFalse(atZero.cancel());
        } finally {
            timer.cancel();
        }
    }
}
