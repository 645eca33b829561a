/*
 * Checks two things: scanning classes from a folder on disk, and that AutoLoadManager keeps one
 * entry per @AutoManager class. Two managers put into the same context must not replace each
 * other.
 */
package com.calsatra.base.client.net.classutil;

import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.client.net.auto.AutoLoadManager;
import com.calsatra.base.client.net.auto.AutoManager;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassScanTest {
    @AutoManager
    public static class Rooms extends AutoLoadManager {
        public boolean init(Object root) {
            return true;
        }
    }

    @AutoManager
    public static class Users extends AutoLoadManager {
        public boolean init(Object root) {
            return true;
        }
    }

    @Test
    public void aClassFolderIsReadWithThisSystemsSeparator() {
        // The folder holding this compiled test class; File turns the resource's path into this
        // system's form.
        File folder = new File(ClassScanTest.class.getResource("ClassScanTest.class").getPath()).getParentFile();
        assertTrue(ClassTool.getClassNameByFile(folder, null, null).contains(ClassScanTest.class));
    }

    @Test
    public void eachMarkedManagerKeepsItsOwnEntry() {
        ApplicationContext context = new ApplicationContext();
        context.putBean(new Rooms());
        context.putBean(new Users());
        AutoLoadManager managers = new AutoLoadManager();
        managers.init(ClassScanTest.class);
        // Two marked classes must give two entries; a shared key would leave only one.
        assertEquals(2, managers.entrySet().size());
        assertTrue(managers.get(Users.class.getName()) instanceof Users);
    }
}
