/*
 * Checks reflective calls made through invokeFunction. Boxed arguments must reach primitive
 * parameters, and a null argument must be accepted for an object parameter. Overload choice must
 * fall through to a later overload. A call that no method can take must fail with a
 * NullPointerException whose message names the method.
 */
package com.calsatra.base.bean;

import com.calsatra.base.Calsatra;
import com.calsatra.base.client.net.auto.AutoLoadManager;
import com.calsatra.base.client.net.bean.Message;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class InvokeFunctionTest {
    /**
     * Two overloads of put. put(int, int) cannot take a String as its second argument, so a call
     * with 1 and "x" can only be served by put(Number, String).
     */
    public static class Overloads implements Calsatra {
        public String put(int key, int value) {
            return "numbers";
        }

        public String put(Number key, String value) {
            return "number and text";
        }
    }

    @Test
    public void boxedArgumentsMatchPrimitiveParametersAndNullMatchesAny() throws Exception {
        Message message = new Message().setMsg("old");
        // setType must hand back the receiver, since the result equals message. The boxed Integer
        // 201 has to fit setType's int parameter.
        assertEquals(message, message.invokeFunction("setType", 201));
        assertEquals(201, message.invokeFunction("getType"));
        // The single null is wrapped in an Object[] so that varargs sees one null argument, not a
        // null argument array.
        message.invokeFunction("setMsg", new Object[]{null});
        assertNull(message.getMsg());
        // an overload that refused the boxed argument leaves it boxed for the next one
        assertEquals("number and text", new Overloads().invokeFunction("put", 1, "x"));
    }

    @Test
    public void aMissingMethodIsReportedAsNullPointer() throws Exception {
        try {
            // A String cannot fill setType's int parameter, so no method matches.
            new Message().invokeFunction("setType", "not a number");
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("not find Method: setType"));
        }
        try {
            new AutoLoadManager().invokeFunction("nothing", 1L);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("not find Method: nothing"));
        }
        // A method with no arguments is found too; a fresh AutoLoadManager reports isInit as
        // false.
        assertFalse((Boolean) new AutoLoadManager().invokeFunction("isInit"));
    }
}
