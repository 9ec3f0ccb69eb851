// Stand-in for the Play Games saved-games API (see Games): saved games are kept in memory by
// name. Opening with create gives an empty one, opening an unknown name without create answers
// status 4000 (not found), and a commit stores the bytes with the time. An opened saved game stays
// open until it is committed or discarded, and opening it again meanwhile answers status 4002.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Snapshots {
    private final Map<String, Snapshot> mSaved = new HashMap<String, Snapshot>();
    private final Set<String> mOpen = new HashSet<String>();

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        Snapshot saved = mSaved.get(name);
        if (saved == null && !createIfNotFound) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(4000), null));
        }
        if (!mOpen.add(name)) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(4002), null));
        }
        Snapshot opened = saved == null ? new Snapshot(name, new byte[0], 0)
                : new Snapshot(name, saved.getSnapshotContents().mData, saved.getMetadata().getLastModifiedTimestamp());
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(0), opened));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        mSaved.put(snapshot.mName, new Snapshot(snapshot.mName, snapshot.getSnapshotContents().mData, System.currentTimeMillis()));
        mOpen.remove(snapshot.mName);
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(new Status(0)));
    }

    public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        mOpen.remove(snapshot.mName);
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        commitAndClose(client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
        return open(client, snapshot.mName, false);
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
    }

    public static class CommitSnapshotResult {
        private final Status mStatus;

        CommitSnapshotResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public static class OpenSnapshotResult {
        private final Status mStatus;
        private final Snapshot mSnapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            mStatus = status;
            mSnapshot = snapshot;
        }

        public Status getStatus() {
            return mStatus;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        /** The stand-in keeps one copy of each saved game, so no conflict arises. */
        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }
    }
}
