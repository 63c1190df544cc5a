/*
 * Checks unit lookup by symbol and the unit limits, first in a loader where the enum is not yet
 * loaded, then in the test's own loader.
 */
package ru.talvinor.tests.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

public class CapacityUnitTest {

    @Test
    public void getBySymbolAnswersBeforeAnythingUsesTheEnum() throws Exception {
        // A loader of its own, so that CapacityUnit is not yet loaded there whatever ran before.
        URL classes = CapacityUnit.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, the test classes are not delegated, so this loader
        // defines its own copy of CapacityUnit from the same location.
        try(URLClassLoader fresh = new URLClassLoader(new URL[]{classes}, ClassLoader.getPlatformClassLoader())){
            Method getBySymbol = fresh.loadClass("ru.talvinor.tests.io.CapacityUnit$Map")
                    .getMethod("getBySymbol", char.class);
            // Compared as a string because the constant belongs to the fresh loader's class and so
            // would never equal this loader's constant.
            assertEquals("KiloBytesPerSecond", String.valueOf(getBySymbol.invoke(null, 'k')));
        }
        assertEquals(CapacityUnit.BytesPerSecond, CapacityUnit.Map.getBySymbol('b'));
        assertEquals(CapacityUnit.MegaBytesPerSecond, CapacityUnit.Map.getBySymbol('m'));
        assertNull(CapacityUnit.Map.getBySymbol('g'));
        assertEquals(2047, CapacityUnit.MegaBytesPerSecond.getMaxValue());
        assertEquals(Integer.MAX_VALUE, CapacityUnit.BytesPerSecond.getMaxValue());
    }
}
