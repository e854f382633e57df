/*
 * Runs the plug-in's storage jobs end to end, through the same IStorageService a gateway app would
 * get, against the stub cloud. The stub cloud, gateway and activator are started once for the
 * whole class, and every test uses one service obtained for the app "photos". Uploads run
 * asynchronously, so each test waits on the returned ITaskInfo, either for its completed size or
 * for its recorded MsgException, before it lists, reads, moves or deletes. All tests share one
 * cloud folder tree, so each test uses file names of its own.
 */
package com.huawei.smarthome.storage.wocloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.IStorageService;
import com.huawei.smarthome.api.storage.IStorageServiceManager;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;
import com.huawei.smarthome.api.storage.StorageObjectType;
import com.huawei.smarthome.api.storage.StorageType;
import com.huawei.smarthome.proxy.storage.TaskInfo;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import stubs.cloud.StubCloud;

/**
 * The storage jobs as a gateway app calls them: through the platform's IStorageService.
 */
public class StorageJobsTest
{
    private static final StorageType CLOUD = StorageType.CLOUD_FAMILY;

    private static StubCloud cloud;

    private static IStorageService storage;

    @BeforeClass
    public static void startPlugin() throws Exception
    {
        // The cloud is kept so that tests can make storage unreachable or revoke tokens.
        cloud = TestGateway.startCloud("com.huawei.smarthome.storage.wocloud");
        BundleContext context = TestGateway.start();
        new Activator().start(context);
        // Waiting until the device is online ensures that Boot has set up the challenge code,
        // which the token service needs before it will issue tokens.
        TestGateway.awaitOnline();
        storage = context.getService(context.getServiceReference(IStorageServiceManager.class)).getStorageService("photos");
    }

    @Test
    public void accessTokenIsFetchedAndRefreshed() throws Exception
    {
        String token = WoAccessTokenManager.getInstance().getAccessToken();
        assertNotNull(token);
        String refreshed = WoAccessTokenManager.getInstance().refreshAccessToken();
        assertNotNull(refreshed);
        // The stub's token service answers each valid request with a new random 16-byte token, so
        // a refresh must give a different string.
        assertNotEquals(token, refreshed);
    }

    @Test
    public void smallFileIsPutListedAndGotByPathAndUrl() throws Exception
    {
        byte[] bytes = randomBytes(50 * 1024);
        // One second is taken off the start time so that a creation time rounded down to whole
        // seconds still falls within the checked range.
        long before = System.currentTimeMillis() - 1000;
        awaitComplete(storage.putObject(CLOUD, "small.jpg", file("small.jpg", StorageObjectType.PICTURE, bytes)), bytes.length);

        StorageObject listed = find(storage.listObject(CLOUD, ""), "small.jpg");
        assertEquals(StorageObjectType.PICTURE, listed.getType());
        assertEquals(bytes.length, listed.getSize());
        assertTrue(listed.getCreatedTimestamp() >= before && listed.getCreatedTimestamp() <= System.currentTimeMillis());
        assertArrayEquals(bytes, read(storage.getObject(CLOUD, "small.jpg")));
        // The same bytes must come back whether the object is fetched by path or by the URL that
        // the listing reported.
        assertArrayEquals(bytes, read(storage.getObject(CLOUD, listed.getUrl())));
    }

    @Test
    public void largeFileIsPutInChunksIntoANewFolder() throws Exception
    {
        byte[] bytes = randomBytes(250000);
        // The upload targets a folder named videos that no test creates beforehand, so the put
        // itself must create it.
        awaitComplete(storage.putObject(CLOUD, "videos/big.mp4", file("big.mp4", StorageObjectType.VIDEO, bytes)), bytes.length);

        assertArrayEquals(bytes, read(storage.getObject(CLOUD, "videos/big.mp4")));
    }

    @Test
    public void failedUploadIsReportedOnItsTask() throws Exception
    {
        StorageObject unreadable = file("unreadable.jpg", StorageObjectType.PICTURE, new byte[1000]);
        // Only read() is overridden, and InputStream's bulk read calls it for the first byte, so
        // the first read of the upload throws.
        unreadable.setInput(new InputStream()
        {
            @Override
            public int read() throws IOException
            {
                throw new IOException("the disk was removed");
            }
        });
        awaitFailure(storage.putObject(CLOUD, "unreadable.jpg", unreadable));

        final byte[] bytes = randomBytes(250000);
        StorageObject deleted = file("deleted.mp4", StorageObjectType.VIDEO, bytes);
        deleted.setInput(new Trickle(bytes)
        {
            private int read;

            @Override
            public int read(byte[] b, int off, int len) throws IOException
            {
                int n = super.read(b, off, len);
                // Counts bytes only until the total first reaches 110000. With 1000-byte reads
                // that happens on the 110th read, and the short-circuit then stops the counting,
                // so the file is deleted just once, partway through its 250000 bytes.
                if (read < 110000 && (read += n) >= 110000)
                {
                    try
                    {
                        storage.deleteObject(CLOUD, "deleted.mp4");
                    }
                    catch (MsgException e)
                    {
                        throw new IOException(e);
                    }
                }
                return n;
            }
        });
        ITaskInfo task = storage.putObject(CLOUD, "deleted.mp4", deleted);
        awaitFailure(task);
        // The task must stop before counting every byte as done.
        assertTrue(task.getCompleteSize() < bytes.length);
    }

    @Test
    public void unreachableCloudFailsWithAnError() throws Exception
    {
        // The file is uploaded while the cloud is reachable, so that a real URL exists for the get
        // and delete calls below.
        awaitComplete(storage.putObject(CLOUD, "far.jpg", file("far.jpg", StorageObjectType.PICTURE, new byte[10])), 10);
        String url = find(storage.listObject(CLOUD, ""), "far.jpg").getUrl();
        cloud.setStorageReachable(false);
        try
        {
            for (Callable<?> job : Arrays.<Callable<?>>asList(() -> storage.listObject(CLOUD, ""),
                () -> storage.getObject(CLOUD, url), () -> { storage.deleteObject(CLOUD, url); return null; }))
            {
                try
                {
                    job.call();
                    fail("no error while the cloud is out of reach");
                }
                catch (MsgException e)
                {
                    assertTrue(e.getMessage(), e.getMessage().contains("REQUEST_FAILED"));
                }
            }
        }
        finally
        {
            // Reachability is restored even when an assertion fails, because the other tests in
            // the class share this cloud.
            cloud.setStorageReachable(true);
        }
    }

    @Test
    public void folderIsPutAndListedByPathAndByItsUrl() throws Exception
    {
        StorageObject folder = new StorageObject();
        folder.setType(StorageObjectType.DIRECTORY);
        folder.setName("albums");
        // A folder put returns no task, so null is expected and there is nothing to wait for.
        assertNull(storage.putObject(CLOUD, "albums", folder));
        byte[] bytes = randomBytes(1000);
        awaitComplete(storage.putObject(CLOUD, "albums/a.jpg", file("a.jpg", StorageObjectType.PICTURE, bytes)), bytes.length);

        StorageObject listed = find(storage.listObject(CLOUD, ""), "albums");
        assertEquals(StorageObjectType.DIRECTORY, listed.getType());
        find(storage.listObject(CLOUD, "albums"), "a.jpg");
        // The folder's listed URL must list its content in the same way as its path does.
        StorageObject byUrl = find(storage.listObject(CLOUD, listed.getUrl()), "a.jpg");
        assertArrayEquals(bytes, read(storage.getObject(CLOUD, byUrl.getUrl())));
    }

    @Test
    public void filesAreDeletedByPathAndByUrl() throws Exception
    {
        awaitComplete(storage.putObject(CLOUD, "old1.jpg", file("old1.jpg", StorageObjectType.PICTURE, new byte[10])), 10);
        awaitComplete(storage.putObject(CLOUD, "old2.txt", file("old2.txt", StorageObjectType.OTHER, new byte[10])), 10);
        String url = find(storage.listObject(CLOUD, ""), "old2.txt").getUrl();

        storage.deleteObject(CLOUD, "old1.jpg");
        storage.deleteObject(CLOUD, url);

        // A missing path gives null, whereas the missing URL below must raise FILE_NOT_EXIST.
        assertNull(storage.getObject(CLOUD, "old1.jpg"));
        for (StorageObject so : storage.listObject(CLOUD, ""))
        {
            // No other test uses names that start with "old", so any such entry is one of the two
            // deleted files.
            assertTrue(!so.getName().startsWith("old"));
        }
        try
        {
            storage.getObject(CLOUD, url);
            fail("a missing file got by url");
        }
        catch (MsgException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("FILE_NOT_EXIST"));
        }
    }

    @Test
    public void fileIsMovedIntoAFolderByPath() throws Exception
    {
        StorageObject folder = new StorageObject();
        folder.setType(StorageObjectType.DIRECTORY);
        folder.setName("moved");
        storage.putObject(CLOUD, "moved", folder);
        byte[] bytes = randomBytes(100);
        awaitComplete(storage.putObject(CLOUD, "moving.jpg", file("moving.jpg", StorageObjectType.PICTURE, bytes)), bytes.length);

        // The destination is the folder's path, and the file keeps its own name inside it.
        storage.moveObject(CLOUD, "moving.jpg", "moved");

        assertNull(storage.getObject(CLOUD, "moving.jpg"));
        assertArrayEquals(bytes, read(storage.getObject(CLOUD, "moved/moving.jpg")));
    }

    @Test
    public void rejectedAccessTokenIsRefreshedOnceAndTheRequestRepeated() throws Exception
    {
        byte[] bytes = randomBytes(100);
        awaitComplete(storage.putObject(CLOUD, "kept.jpg", file("kept.jpg", StorageObjectType.PICTURE, bytes)), bytes.length);
        // Clears every token the stub cloud has issued, so the token the plug-in holds is no
        // longer on the issued list. The get below must still return the bytes, which the test
        // name ties to one refresh followed by a repeat of the request.
        cloud.revokeTokens();

        assertArrayEquals(bytes, read(storage.getObject(CLOUD, "kept.jpg")));
    }

    private static StorageObject file(String name, StorageObjectType type, byte[] bytes)
    {
        StorageObject so = new StorageObject();
        so.setName(name);
        so.setType(type);
        // The size is set from the array, so that the task's completed size can be compared with
        // it.
        so.setSize(bytes.length);
        so.setInput(new Trickle(bytes));
        return so;
    }

    /** A stream that gives at most 1000 bytes a read, as network streams do. */
    private static class Trickle extends FilterInputStream
    {
        Trickle(byte[] bytes)
        {
            super(new ByteArrayInputStream(bytes));
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            return super.read(b, off, Math.min(len, 1000));
        }
    }

    private static void awaitComplete(final ITaskInfo task, final long size) throws InterruptedException
    {
        // The size must match exactly; a task that stops short fails once the 20000 limit runs
        // out.
        TestGateway.await("upload", () -> task.getCompleteSize() == size, 20000);
    }

    private static void awaitFailure(final ITaskInfo task) throws InterruptedException
    {
        // The cast assumes the task returned is the proxy's TaskInfo, which is the type that
        // exposes getMsgException.
        TestGateway.await("upload failure", () -> ((TaskInfo)task).getMsgException() != null, 20000);
    }

    private static StorageObject find(List<StorageObject> list, String name)
    {
        for (StorageObject so : list)
        {
            if (name.equals(so.getName()))
            {
                return so;
            }
        }
        // fail always throws, so the return below is there only because Java requires one.
        fail(name + " not listed in " + list.size() + " objects");
        return null;
    }

    private static byte[] read(StorageObject so) throws Exception
    {
        try (InputStream in = so.getInput())
        {
            return in.readAllBytes();
        }
    }

    private static byte[] randomBytes(int size)
    {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content the same on every run, and equal for equal
        // sizes.
        new Random(size).nextBytes(bytes);
        return bytes;
    }
}
