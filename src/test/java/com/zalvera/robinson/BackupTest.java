/*
 * Checks the backup agent on the saved user profile. A backup writes the profile under "pr2user"
 * plus the user id and deletes the legacy "profile" key. A later backup with an unchanged profile
 * writes nothing. A restore picks the user's own key first, then the pr2user entry with the
 * highest XP, and only then the legacy entry.
 */
package com.zalvera.robinson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.telvovex.integrations.RobinsonAppMetr;

public class BackupTest extends RobinsonHarness {
    /**
     * Each call builds and creates a fresh agent, so no state carries over in the agent between
     * operations.
     */
    private RobinsonBackupAgent agent() {
        return Robolectric.buildBackupAgent(RobinsonBackupAgent.class).create().get();
    }

    /**
     * State files live in the cache directory and are created if absent. Passing the same name
     * back as the old state lets the agent compare against what it wrote before.
     */
    private static ParcelFileDescriptor state(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    private static File profile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "UserProfile.json");
    }

    /**
     * Builds a pr2user entity in the layout restore reads: XP, a fixed second int, the profile's
     * length, then its UTF-8 bytes. length() counts chars, and this matches the byte count only
     * because the profiles used are ASCII.
     */
    private static byte[] entity(int xp, String profile) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(xp);
        out.writeInt(15976704);
        out.writeInt(profile.length());
        out.write(profile.getBytes("UTF-8"));
        return bytes.toByteArray();
    }

    @Test
    public void profileIsBackedUpUnderTheUsersKeyWhenItsXpGrows() throws Exception {
        start();
        Files.write(profile().toPath(), "{\"experience\":120,\"name\":\"Robinson\"}".getBytes("UTF-8"));
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        // A null old state means there is nothing to compare against, so the profile is written.
        agent().onBackup(null, data, state("state1"));
        List<BackupDataEntity> entities = shadowOf(data).getEntities();
        assertEquals("pr2user" + RobinsonAppMetr.getUserId(), entities.get(0).key());
        // endsWith is used because binary ints precede the JSON in the entity.
        assertTrue(new String(entities.get(0).data(), "UTF-8").endsWith("{\"experience\":120,\"name\":\"Robinson\"}"));
        assertEquals("profile", entities.get(1).key());
        // A data size of -1 is how BackupDataOutput marks a key for deletion, so the legacy entry
        // is removed.
        assertEquals(-1, entities.get(1).dataSize());

        BackupDataOutput unchanged = BackupDataOutputFactory.newInstance();
        // The old state is the one the first run wrote and the profile is untouched, so no entity
        // is written.
        agent().onBackup(state("state1"), unchanged, state("state2"));
        assertTrue(shadowOf(unchanged).getEntities().isEmpty());
    }

    @Test
    public void restorePrefersTheUsersKeyThenTheHighestXpThenTheLegacyProfile() throws Exception {
        start();
        ByteArrayOutputStream legacy = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(legacy);
        // The legacy layout is an int XP followed by two writeUTF strings, the second holding the
        // profile JSON.
        out.writeInt(300);
        out.writeUTF("old");
        out.writeUTF("{\"experience\":300}");
        BackupDataEntity old = BackupDataEntity.create("profile", legacy.toByteArray());
        BackupDataEntity other = BackupDataEntity.create("pr2userOTHER", entity(50, "{\"experience\":50}"));
        BackupDataEntity best = BackupDataEntity.create("pr2userBEST", entity(80, "{\"experience\":80}"));
        BackupDataEntity mine = BackupDataEntity.create("pr2user" + RobinsonAppMetr.getUserId(), entity(10, "{\"experience\":10}"));

        // The user's own entry has the lowest XP (10) yet still wins over 50, 80 and the legacy
        // 300.
        BackupDataInput all = BackupDataInputBuilder.newBuilder().addEntity(old).addEntity(other).addEntity(mine).addEntity(best).build();
        agent().onRestore(all, 1, state("restored1"));
        assertEquals("{\"experience\":10}", new String(Files.readAllBytes(profile().toPath()), "UTF-8"));

        // Without the user's key, 80 beats 50. The legacy 300 is not considered while any pr2user
        // entry exists.
        BackupDataInput others = BackupDataInputBuilder.newBuilder().addEntity(old).addEntity(other).addEntity(best).build();
        agent().onRestore(others, 1, state("restored2"));
        assertEquals("{\"experience\":80}", new String(Files.readAllBytes(profile().toPath()), "UTF-8"));

        // With only the legacy entry, its JSON is restored.
        agent().onRestore(BackupDataInputBuilder.newBuilder().addEntity(old).build(), 1, state("restored3"));
        assertEquals("{\"experience\":300}", new String(Files.readAllBytes(profile().toPath()), "UTF-8"));
    }
}
