/*
 * Checks XmlUtil.readsecret against zrtp_secrets in the app's files directory: an empty string
 * without the file, the matching peer's rs1 with it, and an empty string for an unknown uid.
 */
package com.zendania.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

    @Test
    public void readsThePeersSecretFromTheSipEnginesFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("", XmlUtil.getXmlUtil().readsecret("42"));
        FileWriter w = new FileWriter(new File(ctx.getFilesDir(), "zrtp_secrets"));
        // Two peers, so the lookup must pick by uid rather than take the first entry.
        w.write("<secrets><peer uid=\"7\" rs1=\"aaa\"/><peer uid=\"42\" rs1=\"0123456789ab\"/></secrets>");
        w.close();
        // The same singleton now sees the new file, so the result of the first call must not be
        // kept.
        assertEquals("0123456789ab", XmlUtil.getXmlUtil().readsecret("42"));
        assertEquals("", XmlUtil.getXmlUtil().readsecret("5"));
    }
}
