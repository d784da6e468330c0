package cn.welvalor.lightmusic.tool;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PasswordHashTest {

    /** Login, registration, password change and the QQ binds send sha1(md5(password)), both lowercase hex. */
    @Test
    public void passwordIsSentAsSha1OfMd5() throws Exception {
        String md5 = MD5.stringMD5("secret");
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", md5);
        assertEquals("f2ba704225c5c7ee676f3201ea256bf5779e6877", SHA1.stringSHA1(md5));
    }

    /** A downloaded file is checked by its uppercase MD5 against the server's, ignoring case. */
    @Test
    public void fileMd5IsUppercaseOfTheContentDigest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "secret.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("secret".getBytes("UTF-8"));
        }
        assertEquals("5EBE2294ECD0E0F08EAB7690D2A6EE69", MD5.fileMD5(file.getPath()));
    }
}
