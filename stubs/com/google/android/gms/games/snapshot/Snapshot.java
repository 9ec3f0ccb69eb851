// Stand-in for a Play Games saved game (see Snapshots): its name, contents and time of commit.
package com.google.android.gms.games.snapshot;

/**
 * Contents are an in-memory array with no closed state, so writeBytes always answers true, where
 * Play Games' contents can refuse writes.
 */
public class Snapshot {
    final String mName;
    private final SnapshotContents mContents;
    private final SnapshotMetadata mMetadata;

    Snapshot(String name, byte[] data, long lastModifiedTimestamp) {
        mName = name;
        mContents = new SnapshotContents(data);
        mMetadata = new SnapshotMetadata(lastModifiedTimestamp);
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    public static class SnapshotContents {
        byte[] mData;

        SnapshotContents(byte[] data) {
            mData = data;
        }

        public byte[] readFully() throws java.io.IOException {
            return mData.clone();
        }

        public boolean writeBytes(byte[] content) {
            mData = content.clone();
            return true;
        }
    }

    public static class SnapshotMetadata {
        private final long mLastModifiedTimestamp;

        SnapshotMetadata(long lastModifiedTimestamp) {
            mLastModifiedTimestamp = lastModifiedTimestamp;
        }

        public long getLastModifiedTimestamp() {
            return mLastModifiedTimestamp;
        }
    }
}
