/*
 * Builds the module's definition, checks its name, and invokes each of six functions by name with
 * no arguments, expecting Unit from each one.
 */
package com.talvofen;

import org.junit.Test;

import expo.modules.kotlin.modules.ModuleDefinitionData;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import static org.junit.Assert.assertEquals;

/** Does Expo's part: reads the module's definition and calls each function by name, as JS would. */
public class TwipeAppBackgroundModuleTest {

    @Test
    public void allSixFunctionsCanBeCalledByName() {
        ModuleDefinitionData definition = new TwipeAppBackgroundModule().definition();

        assertEquals("TwipeAppBackground", definition.getName());
        String[] names = {"startBackgroundTask", "endBackgroundTask", "startDownloadBackgroundTask",
                "endDownloadBackgroundTask", "startAutomaticDownloadBackgroundTask", "endAutomaticDownloadBackgroundTask"};
        // The size check makes any extra function fail the test, so adding a function means adding
        // its name here.
        assertEquals(names.length, definition.getFunctions().size());
        for (String name : names) {
            // A missing name makes get return null, so the invoke below throws and fails the test.
            Function0<Object> function = definition.getFunctions().get(name);
            assertEquals(Unit.INSTANCE, function.invoke());
        }
    }
}
