/*
 * Tests TypefaceCompatUtil under Robolectric against the application's own cache folder and raw
 * resources. Each test builds its input with plain java.nio file calls, runs one utility path,
 * then reads the result back the same way. The paths covered are copying to a file, copying and
 * mapping a resource, mapping a URI, and closing quietly.
 */
package android.support.v4.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralbetix.screenoff.ultra.quick.timeout.R;

@RunWith(RobolectricTestRunner.class)
public class TypefaceCompatUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the bytes between the buffer's position and limit; for a fresh mapping that is the
     * whole file. The position moves to the limit, so a buffer can be read this way only once.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Test
    public void tempFilesAreNewAndUniqueInTheCacheFolder() {
        // Two calls in a row on the same thread share the pid and tid prefix, so the second call
        // must step to the next index because the first file already exists.
        File first = TypefaceCompatUtil.getTempFile(app);
        File second = TypefaceCompatUtil.getTempFile(app);
        assertEquals(app.getCacheDir(), first.getParentFile());
        assertTrue(first.exists());
        assertNotEquals(first, second);
    }

    @Test
    public void copyingAStreamOverwritesTheFile() throws IOException {
        File file = TypefaceCompatUtil.getTempFile(app);
        // The old content is longer than the new. If the copy appended or left trailing bytes, the
        // read-back would not equal "new".
        Files.write(file.toPath(), "a longer old content".getBytes(StandardCharsets.UTF_8));
        assertTrue(TypefaceCompatUtil.copyToFile(file, new ByteArrayInputStream("new".getBytes(StandardCharsets.UTF_8))));
        assertEquals("new", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailingStreamGivesFalse() {
        // Only the single-byte read is overridden. InputStream's array read falls back to it, so
        // the first read inside copyToFile throws.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read");
            }
        };
        // false comes from copyToFile's catch, which also logs the exception message.
        assertFalse(TypefaceCompatUtil.copyToFile(TypefaceCompatUtil.getTempFile(app), failing));
    }

    @Test
    public void aResourceIsCopiedAndMappedReadOnlyWithoutATempFileLeft() throws IOException {
        byte[] expected;
        // The expected bytes come straight from the resource, without going through the code under
        // test.
        try (InputStream in = app.getResources().openRawResource(R.drawable.icon0)) {
            expected = in.readAllBytes();
        }
        File file = TypefaceCompatUtil.getTempFile(app);
        assertTrue(TypefaceCompatUtil.copyToFile(file, app.getResources(), R.drawable.icon0));
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // Deleted so that only the copy-and-map call below can leave a file in the cache folder.
        file.delete();

        ByteBuffer mapped = TypefaceCompatUtil.copyToDirectBuffer(app, app.getResources(), R.drawable.icon0);
        assertTrue(mapped.isReadOnly());
        assertArrayEquals(expected, bytes(mapped));
        // copyToDirectBuffer deletes its temp file in a finally block even when it returns a
        // mapping, so nothing is left in the cache folder.
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void aUriIsMappedReadOnly() throws IOException {
        File file = new File(app.getFilesDir(), "font");
        Files.write(file.toPath(), "font data".getBytes(StandardCharsets.UTF_8));
        // Uri.fromFile gives a file-scheme URI, which the content resolver opens through the same
        // openFileDescriptor call used for provider URIs.
        ByteBuffer mapped = TypefaceCompatUtil.mmap(app, null, Uri.fromFile(file));
        assertTrue(mapped.isReadOnly());
        assertEquals("font data", new String(bytes(mapped), StandardCharsets.UTF_8));
        // Opening a file that does not exist fails, and mmap reports that as null instead of
        // throwing.
        assertEquals(null, TypefaceCompatUtil.mmap(app, null, Uri.fromFile(new File(app.getFilesDir(), "missing"))));
    }

    @Test
    public void closingIsQuiet() {
        // Passes as long as neither call throws: null is skipped, and the lambda's IOException is
        // swallowed.
        TypefaceCompatUtil.closeQuietly(null);
        TypefaceCompatUtil.closeQuietly(() -> {
            throw new IOException("close");
        });
    }
}
